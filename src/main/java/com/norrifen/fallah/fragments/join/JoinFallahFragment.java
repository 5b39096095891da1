/*
 * Shows the join screen: it logs screen and event analytics, wires the opt-in, join and back
 * buttons, and waits for the bubble container's first layout before animating it. Once measured,
 * each of the four bubbles slides in from an offset start point to its laid-out position. When a
 * bubble's x slide ends, it starts an endless small wander along a two-diamond path around that
 * spot. Every animator started goes into one shared list, so onDestroyView can strip and cancel
 * them all.
 */
package com.norrifen.fallah.fragments.join;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

import com.norrifen.fallah.R;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.pathanimation.AnimatorPath;
import com.norrifen.fallah.pathanimation.PathEvaluator;
import com.norrifen.fallah.pathanimation.PathPoint;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SimpleAnimationListener;
import com.norrifen.fallah.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class JoinFallahFragment extends BaseFragment {
    /**
     * Bubble views, looked up only once the animated layout has been measured; they stay null
     * until then.
     */
    private View bubble1;
    private View bubble2;
    private View bubble3;
    private View bubble4;

    /**
     * The slide-in and wander animators of this view, cancelled when it is destroyed.
     */
    private final List<Animator> animators = new ArrayList<Animator>();

    public static JoinFallahFragment newInstance() {
        return new JoinFallahFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_fallah, container, false);
        GAnalyticsUtil.getInstance(getActivity()).sendScreenView(GA_JOIN_FALLAH_SCREEN);
        GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_JOIN_FALLAH_EVENT);
        FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_JOIN_FALLAH_SCREEN);
        FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_JOIN_FALLAH_EVENT);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        FontChanger.setViewGroupFont((ViewGroup) view);
        view.findViewById(R.id.btnOptIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optIn();
            }
        });
        view.findViewById(R.id.btnJoinNorrifen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinNorrifen();
            }
        });
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        // INVISIBLE rather than GONE keeps the container in layout, so it is still measured and
        // the global layout callback fires, while the bubbles stay hidden at their final places
        // until their start offsets are known.
        final View animatedLayoit = view.findViewById(R.id.fallah_services_animated_layout);
        animatedLayoit.setVisibility(View.INVISIBLE);
        animatedLayoit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass, so the listener is removed first;
                // otherwise each relayout would start another set of slide-ins and wanders on top
                // of the running ones.
                animatedLayoit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                startBubblesAnimation(animatedLayoit);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners go first, so an ended slide-in starts no wander on the view being destroyed.
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
    }

    private void back() {
        getActivity().finish();
    }

    private void joinNorrifen() {
        GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_JOIN_NORRIFEN_EVENT);
        FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_JOIN_NORRIFEN_EVENT);
        // Replaces this screen with the contact form inside the join container; adding to the back
        // stack lets system back return here.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.joinContainer, JoinNorrifenFragment.newInstance())
                .addToBackStack(JoinFallahFragment.class.getSimpleName())
                .commit();
    }

    private void optIn() {
        GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_OPT_IN_EVENT);
        // The SMS number and body both come from string resources.
        Utils.sendSms(getActivity(), getString(R.string.sms_number), getString(R.string.sms_body));
    }

    private void startBubblesAnimation(View parent) {
        parent.setVisibility(View.VISIBLE);
        bubble1 = parent.findViewById(R.id.bubble1);
        bubble2 = parent.findViewById(R.id.bubble2);
        bubble3 = parent.findViewById(R.id.bubble3);
        bubble4 = parent.findViewById(R.id.bubble4);
        // The fragment's root view size serves as the screen size. With a height of 1000 and
        // bubble1 at 100 by 80, bubble1 starts at x = -(100 + 150) = -250, off the left edge, and
        // at y = 1000 - 100 = 900. Bubbles 2 and 4 start below the bottom edge.
        int screenHeight = getView().getHeight();
        int screenWidth = getView().getWidth();
        startOvershootAnimation(bubble1, -(bubble1.getWidth() + 150), screenHeight - (bubble1.getHeight() + 20));
        startOvershootAnimation(bubble2, 0, screenHeight + bubble2.getHeight() + 20);
        startOvershootAnimation(bubble3, screenWidth + bubble3.getWidth() + 10, screenHeight - (bubble3.getHeight() + 20));
        startOvershootAnimation(bubble4, screenWidth - bubble4.getWidth(), screenHeight + bubble4.getHeight() + 20);
    }

    @SuppressLint("NewApi")
    private void startOvershootAnimation(final View v, int x, int y) {
        long t = 1300;
        AnimatorSet set = new AnimatorSet();
        // The end value is read from the view now, before anything moves, so each bubble slides
        // from the given start point back to where layout placed it.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(v, "x", x, ViewHelper.getX(v));
        xAnim.setDuration(t);
        xAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Only the x animator chains to the wander. Both animators share duration t, so one hook
        // is enough and starts exactly one wander per bubble.
        xAnim.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                startBouncyAnimation(v);
            }
        });
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(v, "y", y, ViewHelper.getY(v));
        yAnim.setDuration(t);
        yAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        set.playTogether(xAnim, yAnim);
        set.start();
        // The two child animators are recorded, not the set, so onDestroyView cancels each of them
        // directly.
        animators.add(xAnim);
        animators.add(yAnim);
    }

    /**
     * Shared by all instances of the fragment, since it is static.
     */
    static Random random = new Random();

    @SuppressLint("NewApi")
    private void startBouncyAnimation(View v) {
        try {
            // nextInt(10) gives 0 to 9, so each shift is 5 to 14 pixels.
            float shiftX = random.nextInt(10) + 5;
            float shiftY = random.nextInt(10) + 5;
            // Read after the slide-in has ended, so the wander is centred on the bubble's final
            // spot.
            float x = ViewHelper.getX(v);
            float y = ViewHelper.getY(v);
            AnimatorPath path = new AnimatorPath();
            // With x=100, y=200 and both shifts 10, the path runs 110,190 → 120,200 → 110,210 →
            // 100,200 → 90,190 → 80,200 → 90,210 → 100,200. It ends where it began, so RESTART
            // loops without a jump.
            path.moveTo(x, y);
            path.lineTo(x + shiftX, y - shiftY);
            path.lineTo(x + 2 * shiftX, y);
            path.lineTo(x + shiftX, y + shiftY);
            path.lineTo(x, y);
            path.lineTo(x - shiftX, y - shiftY);
            path.lineTo(x - 2 * shiftX, y);
            path.lineTo(x - shiftX, y + shiftY);
            path.lineTo(x, y);

            // The property name "viewLocation" makes the animator call setViewLocation on the
            // PositionEvaluator with each PathPoint that PathEvaluator produces between the path's
            // points.
            ObjectAnimator anim = ObjectAnimator.ofObject(new PositionEvaluator(v), "viewLocation", new PathEvaluator(), path.getPoints().toArray());
            anim.setDuration(20000);
            // A random 0 to 999 ms delay keeps the four bubbles from wandering in step.
            anim.setStartDelay(random.nextInt(1000));
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(ValueAnimator.RESTART);
            anim.setInterpolator(new BounceInterpolator());
            anim.start();
            animators.add(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as the animation's property target rather than an evaluator; AnimatorProxy lets x and y
     * be set through the nineoldandroids proxy.
     */
    private class PositionEvaluator {

        AnimatorProxy proxy;

        @SuppressLint("NewApi")
        public PositionEvaluator(View v) {
            proxy = AnimatorProxy.wrap(v);
        }

        /**
         * Called only reflectively by the ObjectAnimator, hence the unused-warning suppression.
         */
        @SuppressWarnings("unused")
        public void setViewLocation(PathPoint newLoc) {
            proxy.setX(newLoc.mX);
            proxy.setY(newLoc.mY);
        }
    }
}
