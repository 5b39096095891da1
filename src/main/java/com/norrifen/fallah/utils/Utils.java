package com.norrifen.fallah.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrifen.fallah.content.ContactsQuery;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * Utility class that contains methods to fix incompatibilities between
 * different versions of android platform.
 */
@SuppressLint("InlinedApi")
public class Utils {

    private static String deviceToken;

    private Utils() {
    }

    /**
     * @return <code>true</code> if device is running at least Gingerbread.
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * @return <code>true</code> if device is running at least Honeycomb.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return <code>true</code> if device is running at least Honeycomb MR 1.
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * @return <code>true</code> if device is running at least Ice Cream
     *         Sandwich.
     */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    
    public static void vibrate(Context context, long dur) {
    	Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    	vb.vibrate(dur);
    }
    

    public static Bitmap loadContactPhotoThumbnail(Context context, String photoData, int imageSize) {
        AssetFileDescriptor afd = null;
        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to
        // an image file, the ContentResolver can return an AssetFileDescriptor
        // for the file.
        try {
            Uri thumbUri;
            // If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
            if (Utils.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                // For versions prior to Android 3.0, appends the string argument
                // to the content Uri base.
                final Uri contactUri = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_URI,
                        photoData);
                // Appends the content Uri base with the "photo" directory
                // to get a full URI to the photo.
                thumbUri = Uri.withAppendedPath(contactUri,
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            // Retrieves a file descriptor from the repo and reads a description of the
            // image.
            afd = context.getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory
            // object can decode the contents of a file pointed to by a FileDescriptor
            // into a Bitmap.
            final FileDescriptor fileDescriptor = afd.getFileDescriptor();

            // Every path except a successful decode falls through to return null, including a
            // missing file.
            if (fileDescriptor != null) {

            	return ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
            }

        } catch (FileNotFoundException e) {
            // If the file isn't found, fail
            e.printStackTrace();
        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Closing a file descriptor might cause an IOException if the
                    // file is already closed. Nothing extra is needed to handle
                    // this.
                }
            }
        }
        return null;
    }   
    
    public static Bitmap loadContactPhoto(Context context, Uri data) {
        AssetFileDescriptor fd = null;
        // From ICS on, the full-size display photo is tried first. If it fails, the code falls
        // back to the thumbnail under the photo directory.
        if (Utils.hasICS()) {
	        try {
	            final Uri displayImageUri = Uri.withAppendedPath(
                    data, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
	            fd = context.getContentResolver().openAssetFileDescriptor(displayImageUri, "r");
	            if (fd != null) {
	            	
	            	return ImageLoader.decodeSampledBitmapFromDescriptor(
	            			fd.getFileDescriptor(), 800, 800);
	            }
	        } catch (FileNotFoundException e) {
	            // If we can't open the photo, just forget it.
	        } finally {
	            if (fd != null) {
	                try {
	                    fd.close();
	                } catch (IOException e) {
	                    // Closing a file can cause an IOException if the file is
	                    // already closed. Nothing extra is needed to handle this.
	                }
	            }
	        }
        }
        try {
            final Uri photoUri = Uri.withAppendedPath(data,
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            if (fd != null) {
            	
            	return ImageLoader.decodeSampledBitmapFromDescriptor(
            			fd.getFileDescriptor(), 800, 800);
            }
        } catch (FileNotFoundException e) {
            // If we can't open the photo, just forget it.
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    // Closing a file can cause an IOException if the file is
                    // already closed. Nothing extra is needed to handle this.
                }
            }
        }
        return null;
    }
    
    
    public static Editable formatPhoneNumber(String num) {
    	// Null or empty input becomes an empty Editable, because newEditable cannot take null.
    	if (TextUtils.isEmpty(num)) {
    		num = new String();
    	}
    	
    	Editable e = Editable.Factory.getInstance().newEditable(num); 
    	PhoneNumberUtils.formatNumber(e, PhoneNumberUtils.FORMAT_NANP); 
    	
        return e;
    }
    
    
    public static void editeContact(Context context, Cursor c) { 

    	// Expects a cursor in the ContactsQuery projection.
    	Uri lookupUri = ContactsContract.Contacts.getLookupUri(c.getLong(ContactsQuery._ID), c.getString(ContactsQuery._LOOKUP_KEY));
    	// Before Honeycomb, the lookup Uri is resolved to a content Uri of the contact before the
    	// edit intent is built.
    	if (!hasHoneycomb()) {
    		lookupUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
    	}
		Intent intent = new Intent(Intent.ACTION_EDIT, lookupUri);
		intent.putExtra("finishActivityOnSaveCompleted", true);
		context.startActivity(intent);
    }
    
    public static void editeContactFromHistory(Context context, String phoneNumber) {
		
		Uri contactUri = Uri.withAppendedPath(ContactsQuery.FILTER_URI,
				Uri.encode(phoneNumber));

		final Cursor ci = context.getContentResolver().query(contactUri,
				ContactsQuery.PROJECTION, null, null, null);

		// Only the first matching contact is edited, and nothing happens when there is no match.
		if (ci != null && ci.moveToFirst()) {
			Utils.editeContact(context, ci);
		}
		if (ci != null) {
			ci.close();
		}
    }

    
	public static void createNewContact(Context context,  String val) {
		final Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
		// A single space stands in for an empty number, so the Uri always has a tel: scheme for
		// the contacts app.
		intent.setData(Uri.parse("tel:" + (TextUtils.isEmpty(val) ? " " : val)));
		intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
		context.startActivity(intent);
	}
	
	/**
	 * The result is cached in a static field for the life of the process. Only the first call
	 * reads the telephony and settings values, and later calls ignore the context.
	 */
	public static String getDeviceUUID(Context context) {
        if (!TextUtils.isEmpty(deviceToken)) {
        	return deviceToken;
        }
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null id into the text "null", so hashCode never throws.
        // Devices without telephony or a SIM all hash that same text.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                      android.provider.Settings.Secure.ANDROID_ID);

        // The UUID packs androidId's hash into the high 64 bits and the device id's hash shifted
        // up 32 bits, ORed with the SIM serial's hash taken unsigned, into the low 64.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        deviceToken = deviceUuid.toString();
        
        return deviceToken;
    }
	
	/**
	 * An empty number does nothing. ACTION_CALL dials at once and needs the CALL_PHONE permission.
	 */
	public static void callNumber(Context context, String phone) {
		if (!TextUtils.isEmpty(phone)) {
			String toCall = "tel:" + phone;
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(toCall));
			context.startActivity(intent);
		}
	}
	
	/**
	 * A null toNumber would produce "smsto:null".
	 */
	public static void sendSms(Context context, String toNumber, String smsBody){
	    Uri uri = Uri.parse("smsto:" + toNumber);
	    Intent it = new Intent(Intent.ACTION_VIEW, uri);
	    it.putExtra("sms_body", smsBody);
	    context.startActivity(it);
	}
	
	public static void hideKeyboard(Context context, EditText myEditText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
	}

	/**
	 * Throws on a null number, because replaceAll is called on it directly.
	 */
	public static String formatNorrifenNumber(String phoneNumber) {
		String result = phoneNumber;
		// Drops everything except digits, '+' and spaces, then removes the spaces. For example,
		// "+966 5x-xxx" becomes "+9665x..." before the prefix checks run.
		phoneNumber = phoneNumber.replaceAll("[^0-9 \\+]","").replaceAll(" +", "");
		
		// Every branch yields the same "9665..." form. "00966512345678" loses its "00",
		// "+966512345678" loses its "+", and "0512345678" becomes "966512345678". Any other input
		// is returned as given, without the cleanup.
		if (phoneNumber.startsWith("009665")) {
			 result = phoneNumber.substring(2, phoneNumber.length());
		} else if (phoneNumber.startsWith("+9665")) {
			result = phoneNumber.substring(1, phoneNumber.length());
		} else if (phoneNumber.startsWith("9665")) {
			result = phoneNumber.substring(0, phoneNumber.length());
		} else if (phoneNumber.startsWith("05")) {
			phoneNumber = phoneNumber.substring(1, phoneNumber.length());
			result = "966" + phoneNumber;
		}
		return result;
	}
	
	public static boolean isNorrifenNumber(String phoneNumber) {
		boolean result = false;
		
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = phoneNumber.replaceAll("[^0-9 \\+]","").replaceAll(" +", "");
			
			int length = phoneNumber.length();
	
		    // The lengths all describe the same 9 digits after the leading 5: "00966" plus 9 is
		    // 14, "+966" plus 9 is 13, "0" plus 9 is 10, and "966" plus 9 is 12.
		    if (phoneNumber.startsWith("009665") && length == 14) {
				 
				result = true;
			} else if (phoneNumber.startsWith("+9665") && length == 13) {
		
				result = true;
			} else if (phoneNumber.startsWith("05") && length == 10) {
		
				result = true;
			} else if (phoneNumber.startsWith("9665") && length == 12) {
		
				result = true;
			} 
		}

		return result;
	}
	
	public static boolean isNetworkAvailable(Context ctx) {

        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network counts as offline. Any exception also gives false.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
	
    
    
}
