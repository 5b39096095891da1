/*
 * Sends the device's qualifying phone numbers to a sync endpoint in batches, reads the server's
 * list back, and records each number's synced and flagged state in the FallahContacts provider
 * table. onPerformSync walks the contacts cursor and collects numbers that pass
 * Utils.isNorrifenNumber and are missing or unsynced locally. It calls syncNumbersPOST for each
 * batch and once for the remainder, then syncNumbersGET, and finally sends an acknowledge request
 * if no step reported failure. A 401 from any of these requests becomes NotAuthorizedException,
 * which triggers one token refresh and a rerun. Every request and write uses the uuid and
 * contentResolver set in init.
 */
package com.norrifen.fallah.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.norrifen.fallah.content.ContactsQuery;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.models.FallahContact;
import com.norrifen.fallah.sync.ContactsSyncResult.ContactResult;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.EncodingUtil;
import com.norrifen.fallah.utils.FLog;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Implements Constants so that preference keys such as ALLOW_SYNC and PREF_USER_TOKEN, and the
 * refresh broadcast actions, can be used unqualified.
 */
public class FallahContactSyncAdapter extends AbstractThreadedSyncAdapter implements
        Constants {

    private static final String TAG = FallahContactSyncAdapter.class.getSimpleName();

    /**
     * SYNC_URL serves both the batched POST of numbers and the GET of the server's list; ACK_URL
     * is requested only after a pass in which nothing failed.
     */
    private static final String SYNC_URL = "https://www.operator.example/portalu/fallah/api/v1/sync";
    private static final String ACK_URL = "https://www.operator.example/portalu/fallah/api/v1/ack";

    /**
     * Batch size for syncNumbersPOST: a pass that collects 600 qualifying numbers posts 250, then
     * 250, then the final 100.
     */
    private static final int SYNC_LIMIT = 250;

    /**
     * Resolved once in init and shared by onPerformSync, both HTTP handlers and
     * insertToFallahContacts.
     */
    private ContentResolver contentResolver;
    /**
     * Parser used by syncNumbersGET; syncNumbersPOST creates its own local Gson instead.
     */
    private Gson gson;
    /**
     * Device id sent as the UDID header on every sync and acknowledge request.
     */
    private String uuid;

    /**
     * Set up the sync adapter.
     */
    public FallahContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        gson = new Gson();
        // Both constructors run init, so the resolver and device id are ready before the framework
        // calls onPerformSync.
        init(context, autoInitialize);
    }

    /**
     * Set up the sync adapter, also passing whether
     * parallel syncs are allowed.
     */
    @SuppressLint("NewApi")
    public FallahContactSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        gson = new Gson();
        init(context, autoInitialize);
    }

    /**
     * Caches the content resolver and the id from Utils.getDeviceUUID for the requests made later.
     */
    private void init(Context context, boolean autoInitialize){
        contentResolver = context.getContentResolver();
        uuid = Utils.getDeviceUUID(context);
    }

    /**
     * AbstractThreadedSyncAdapter runs this on a background thread, so each Ion future is awaited
     * with a blocking get() call.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Cursor cursor = null;
        try {
            FLog.d(TAG, "onPerformSync");
            boolean isSyncAllowed = SharedPrefManager.getInstance(getContext()).getBoolean(ALLOW_SYNC);
            // Returning here still runs the finally block, but it skips the refresh broadcasts at
            // the end of the method.
            if(!isSyncAllowed) return;

            // syncedContactsCount counts the numbers queued for posting and is only logged.
            // catchedError stays false only if every POST and the GET succeed, and it gates the
            // acknowledge request.
            int syncedContactsCount = 0;
            boolean catchedError = false;

            // Snapshot of locally stored contacts, used to skip numbers already marked synced; it
            // is reread after each batch so that rows written by that batch are seen.
            ArrayList<FallahContact> fallahContacts = FallahContract.FallahContacts.readFallahContacts(getContext());

            /**
             * Stores the phone numbers of contacts that still need syncing
             */
            ArrayList<String> phoneNumbersToSync = new ArrayList<String>();

            /**
             * Queries the user contacts
             */
            cursor = contentResolver.query(
                    ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION, ContactsQuery.SELECTION,
                    null, Phone._ID);

            // With a null or empty cursor, neither POST nor GET runs, catchedError stays false,
            // and the acknowledge request is still sent.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String phone = cursor.getString(ContactsQuery._PHONE_NUMBER);
                    if (Utils.isNorrifenNumber(phone)) {

                        // indexOf compares a probe built from this phone against the list with
                        // FallahContact.equals. A number that is found and already synced is
                        // skipped; one that is found but unsynced, or is absent, is queued.
                        int indexOf = fallahContacts.indexOf(new FallahContact(0, phone, false, false));
                        if (indexOf > -1) {
                            FallahContact dbContact = fallahContacts.get(indexOf);
                            if (!dbContact.isSynced()) {
                                syncedContactsCount++;
                                phoneNumbersToSync.add(phone);
                            }
                        } else {
                            syncedContactsCount++;
                            phoneNumbersToSync.add(phone);
                        }

                    }

                    // Numbers are posted in batches of SYNC_LIMIT (250) so one request never
                    // carries the whole address book. The check runs on every row, including
                    // non-Norrifen rows that add nothing.
                    if (phoneNumbersToSync.size() >= SYNC_LIMIT) {
                        // The batch is copied into a fresh list before clearing, so
                        // syncNumbersPOST gets its own list while collection continues in
                        // phoneNumbersToSync.
                        ArrayList<String> numbersToSync = new ArrayList<String>();
                        for (String num : phoneNumbersToSync)
                            numbersToSync.add(new String(num));
                        phoneNumbersToSync.clear();

                        // A false result marks the pass as failed but later batches are still
                        // posted; a 401 throws out of the loop entirely.
                        boolean syncNumbersPOSTResult = syncNumbersPOST(numbersToSync);

                        if (!syncNumbersPOSTResult) {
                            catchedError = true;
                        }

                        fallahContacts = FallahContract.FallahContacts.readFallahContacts(getContext());
                    }

                } while (cursor.moveToNext());


                // Sends whatever remained below SYNC_LIMIT after the last row; when the total was
                // an exact multiple of 250, the list is empty and no extra POST is made.
                if (phoneNumbersToSync.size() > 0) {
                    ArrayList<String> numbersToSync = new ArrayList<String>();
                    for (String num : phoneNumbersToSync)
                        numbersToSync.add(new String(num));
                    phoneNumbersToSync.clear();

                    boolean syncNumbersPOSTResult = syncNumbersPOST(numbersToSync);

                    if (!syncNumbersPOSTResult) {
                        catchedError = true;
                    }
                }

                FLog.d(TAG, "Synced Contacts Count:" + syncedContactsCount);
                // The GET runs once, after every batch has been posted, and its failure also
                // suppresses the acknowledge request.
                boolean syncNumbersGETResult = syncNumbersGET();

                if (!syncNumbersGETResult) {
                    catchedError = true;
                }

            }

            if (cursor != null)
                cursor.close();

            if (!catchedError) {
                FLog.d(TAG, "no errors, creating Acknowledge request");
                // The acknowledge request has no body and carries the same bearer token and UDID
                // headers as the sync calls.
                String syncAuthToken = SharedPrefManager.getInstance(getContext()).getString(PREF_USER_TOKEN);
                Builders.Any.B request = Ion.with(getContext()).load(ACK_URL);
                request.addHeader("UDID", uuid);
                request.addHeader("Authorization", " Bearer " + syncAuthToken);
                request.setLogging("SyncAck", Log.VERBOSE);

                FLog.d(TAG, ACK_URL);
                FLog.d(TAG, "UDID " + uuid);

                Response<String> response = null;
                try {
                    // An interrupted or failed request leaves response null, which is treated as
                    // neither unauthorized nor failed.
                    response = request.asString().withResponse().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // Only a 401 from the acknowledge is acted on; it is converted to
                // NotAuthorizedException so the catch below handles the token refresh.
                if (response != null && response.getHeaders().code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new NotAuthorizedException();
                }
            }

        } catch (NotAuthorizedException e) {
            // getNewToken calls onPerformSync again after storing a new token, with null extras;
            // a 401 in that second pass ends the sync instead of fetching yet another token.
            if (extras != null) {
                getNewToken();
            }
        } finally {
            // An unauthorized reply or a runtime error must not leave the contacts cursor open.
            if (cursor != null)
                cursor.close();
        }


        // Both broadcasts follow every pass that gets past the ALLOW_SYNC check, including passes
        // with errors or a 401. ACTION_REFRESH_HIGH is sent synchronously, so its receivers run
        // before ACTION_REFRESH is queued, and after a token refresh the nested pass broadcasts as
        // well, so listeners can see each action twice.
        Intent updateAllFrag = new Intent(ACTION_REFRESH_HIGH);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(updateAllFrag);

        Intent updateCurrentFrag = new Intent(ACTION_REFRESH);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateCurrentFrag);

    }

    /**
     * Fetches a client-credentials token, stores it under PREF_USER_TOKEN, then restarts the whole
     * sync with null arguments; the null extras mark that pass as the one retry. Any failure is
     * only printed, and that sync pass ends without a retry.
     */
    private void getNewToken() {
        try {
            Builders.Any.B request = Ion.with(getContext()).load("https://www.operator.example/portalu/AuthServer/oauth/token");
            String basicHeader = "CLIENT_ID:CLIENT_SECRET";
            // The client pair is Base64-encoded into an HTTP Basic Authorization header for the
            // client-credentials grant.
            String encodedBasic = EncodingUtil.base64Encode(basicHeader);
            request.addHeader("Authorization", "Basic " + encodedBasic);
            request.setBodyParameter("grant_type", "client_credentials");
            request.setLogging("NewToken", Log.VERBOSE);

            Response<String> response = request.asString().withResponse().get();
            // The token is read from the "value" field of the JSON reply; a non-JSON body or a
            // missing field throws into the catch below, leaving the stored token unchanged.
            String token = new JSONObject(response.getResult()).getString("value");
            SharedPrefManager.getInstance(getContext()).putString(PREF_USER_TOKEN, token);

            // onPerformSync reads none of account, authority, provider or syncResult, so the
            // nested pass differs from a normal one only through extras.
            onPerformSync(null, null, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a number as read from the contacts table with its server form, so that syncNumbersPOST
     * can map the server's reply back to the local spelling.
     */
    @SuppressWarnings("unused")
    class FormattedNumber {
        String notFormatted;
        String formatted;

        public FormattedNumber() {
        }

        public FormattedNumber(String notFormatted, String formatted) {
            super();
            this.notFormatted = notFormatted;
            this.formatted = formatted;
        }

    }

    /**
     * Posts one batch as a JSON array of formatted numbers and, on a 200 reply, upserts each
     * returned number under its local spelling with synced status. It returns true on 200 even
     * when the body is empty, throws NotAuthorizedException on 401, and returns false for any
     * other status or an interrupted or failed request.
     */
    private boolean syncNumbersPOST(ArrayList<String> numbersToSync) throws NotAuthorizedException {
        FLog.d(TAG, "######### POST ###########");
		/* Format Numbers, Construct The JSON Array, and populate */
        try {
            ArrayList<FormattedNumber> formattedNumbers = new ArrayList<FormattedNumber>();
            ArrayList<String> formattedNumbersToSync = new ArrayList<String>();

            for (String noFormat : numbersToSync) {
                // The raw contacts number is kept as notFormatted and the
                // Utils.formatNorrifenNumber result as formatted; only the formatted list is sent.
                String formatted = Utils.formatNorrifenNumber(noFormat);
                formattedNumbers.add(new FormattedNumber(noFormat, formatted));
                formattedNumbersToSync.add(formatted);
            }

            Gson gson = new Gson();
            // Round-tripping through a JSON string turns the List<String> into the JsonArray that
            // setJsonArrayBody takes.
            String json = gson.toJson(formattedNumbersToSync);
            JsonArray data = gson.fromJson(json, JsonArray.class);

            String syncAuthToken = SharedPrefManager.getInstance(getContext()).getString(PREF_USER_TOKEN);
            Builders.Any.B request = Ion.with(getContext()).load(SYNC_URL);
            request.addHeader("UDID", uuid);
            request.addHeader("Authorization", " Bearer " + syncAuthToken);
            request.setJsonArrayBody(data);
            request.setLogging("SyncPost", Log.VERBOSE);

            FLog.d(TAG, SYNC_URL);
            FLog.d("UDID", uuid);
            FLog.d(TAG, "data:" + json);

            Response<String> response = request.asString().withResponse().get();
            int responseCode = response.getHeaders().code();
            try {
                // Reading the body for the log has its own catch, so a failure there does not end
                // the batch.
                Log.d("SyncPost", "result:" + response.getResult());
            } catch (Exception e) {
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {

                // An empty 200 body counts as success with nothing to store, so the batch's local
                // rows stay as they were.
                if (response.getResult() == null || response.getResult().length() == 0)
                    return true;

                FLog.d(TAG, "post result:" + response.getResult());
                ContactsSyncResult syncResult = gson.fromJson(response.getResult(),
                        ContactsSyncResult.class);

                if (syncResult == null)
                    return true;

                ArrayList<ContentValues> matchedContacts = new ArrayList<>();
                ArrayList<ContactResult> contacts = syncResult.contacts;


                {
                    // Compares each server number case-insensitively with every formatted number;
                    // if two local spellings format to the same value, each gets its own row. With
                    // 250 numbers sent and 250 returned, this makes 62,500 comparisons.
                    for (ContactResult con : contacts) {
                        for (FormattedNumber formattedNumber : formattedNumbers) {
                            if (con.number.equalsIgnoreCase(formattedNumber.formatted)) {
                                // The new ContactResult carries the server's status with the
                                // unformatted number, so the row key matches how the number
                                // appears in the contacts table.
                                ContactResult conResult = new ContactResult();
                                conResult.setFallah(con.isFallah());
                                conResult.number = formattedNumber.notFormatted;
                                matchedContacts.add(createContentValuesForResult(conResult, true));
                            }
                        }
                    }
                }

                if (matchedContacts.size() > 0) {
                    ContentValues[] valsToSave = new ContentValues[matchedContacts.size()];
                    for (int i = 0; i < valsToSave.length; i++)
                        valsToSave[i] = matchedContacts.get(i);

                    // Rows are written one by one as update-then-insert, keyed on contact_number.
                    insertToFallahContacts(contentResolver, valsToSave);
                }

                return true;

            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Propagates out of the batch loop in onPerformSync, so the remaining batches of
                // this pass are abandoned.
                throw new NotAuthorizedException();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Reached for any status other than 200 or 401, and after an interrupted or failed
        // request.
        return false;
    }

    /**
     * Fetches the server's list for this device and writes each returned number against every
     * matching local contact number, marking all of them synced with the server's status. Its
     * results match syncNumbersPOST: true on 200, an exception on 401, and false otherwise.
     */
    private boolean syncNumbersGET() throws NotAuthorizedException {
        try {
            FLog.d(TAG, "######### GET ###########");
            String syncAuthToken = SharedPrefManager.getInstance(getContext()).getString(PREF_USER_TOKEN);
            Builders.Any.B request = Ion.with(getContext()).load(SYNC_URL);
            request.addHeader("UDID", uuid);
            request.addHeader("Authorization", " Bearer " + syncAuthToken);
            request.setLogging("SyncGet", Log.VERBOSE);

            FLog.d(TAG, SYNC_URL);
            FLog.d(TAG, "UDID:" + uuid);

            Response<String> response = request.asString().withResponse().get();
            int responseCode = response.getHeaders().code();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                FLog.d("SyncGet", "processing response");
                String result = response.getResult();
                if (result == null || result.length() == 0) {
                    return true;
                }

                FLog.d(TAG, "Get Response:" + result);
                ContactsSyncResult syncResult = gson.fromJson(result, ContactsSyncResult.class);

                if (syncResult == null) {
                    FLog.d(TAG, "syncResult null");
                    return true;
                }

                ArrayList<ContactResult> contacts = syncResult.contacts;
                for (ContactResult con : contacts) {
                    // The first three characters of the server's number are dropped before the
                    // contacts filter search; for example, a 12-character number is searched by
                    // its last 9 characters.
                    String partOfNumber = con.number.substring(3, con.number.length());

                    // One server entry can match several local numbers, and each of them gets its
                    // own row.
                    ArrayList<String> numbers = matchContactByNumber(getContext(), partOfNumber);

                    for (String actualNumber : numbers) {

                        // con.number is overwritten for each match, so the stored row key is the
                        // number as it appears in the contacts table rather than the server's
                        // form.
                        con.number = actualNumber;
                        ContentValues values = createContentValuesForResult(con, true);
                        // Updates first and inserts only when no row was changed, the same upsert
                        // that insertToFallahContacts performs.
                        int effected = contentResolver.update(FallahContract.FallahContacts.CONTENT_URI,
                                values, "contact_number = ?", new String[]{actualNumber});

                        if (effected == 0)
                            contentResolver.insert(FallahContract.FallahContacts.CONTENT_URI,
                                    createContentValuesForResult(con, true));

                    }
                }

                return true;

            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new NotAuthorizedException();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Upserts each value set: rows whose contact_number equals the value's number are updated, and
     * an insert happens only when none was changed. Each entry costs one update plus possibly one
     * insert, with no batching or transaction.
     */
    private static void insertToFallahContacts(ContentResolver resolver, ContentValues[] vals) {
        for (ContentValues val : vals) {
            int effected = resolver.update(FallahContract.FallahContacts.CONTENT_URI, val,
                    "contact_number=?", new String[]{val.getAsString(FallahContract.FallahContacts.CONTACT_NUMBER)});

            if (effected == 0)
                resolver.insert(FallahContract.FallahContacts.CONTENT_URI, val);
        }
    }

    /**
     * Every row this class writes is built here with three columns; each call site passes isSynced
     * as true, so this adapter always stores STATUS_SYNCED.
     */
    private static ContentValues createContentValuesForResult(ContactResult result, boolean isSynced) {
        final ContentValues values = new ContentValues(3);
        values.put(FallahContract.FallahContacts.CONTACT_NUMBER, result.number);
        values.put(FallahContract.FallahContacts.SYNC_STATUS, isSynced
                ? FallahContract.FallahContacts.STATUS_SYNCED : FallahContract.FallahContacts.STATUS_NOT_SYNCED);
        // A server status of 1 maps to TYPE_FALLAH and any other value to TYPE_NORMAL.
        values.put(FallahContract.FallahContacts.CONTACT_STATUS, result.isFallah()
                ? FallahContract.FallahContacts.TYPE_FALLAH : FallahContract.FallahContacts.TYPE_NORMAL);
        return values;
    }

    /**
     * Searches contacts through ContactsQuery.FILTER_URI, with the partial number URI-encoded as a
     * path segment and ContactsQuery.SELECTION kept. It returns every phone string found, or an
     * empty list when nothing matches or the cursor is null.
     */
    private static ArrayList<String> matchContactByNumber(Context context, String number) {
        ArrayList<String> result = new ArrayList<String>();

        String query = ContactsQuery.SELECTION;

        FLog.d("SyncGet", "Query:" + query);

        Uri searchUri = Uri.withAppendedPath(ContactsQuery.FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(searchUri, ContactsQuery.PROJECTION,
                query, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String sNumber = cursor.getString(ContactsQuery._PHONE_NUMBER);
                System.out.println("Number Found for:" + number + " = " + sNumber);
                result.add(sNumber);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * Checked exception signalling a 401 from the sync or acknowledge endpoints; onPerformSync
     * catches it to start the token refresh.
     */
    private class NotAuthorizedException extends Exception {
        private static final long serialVersionUID = 8420941473120841300L;
    }

}
