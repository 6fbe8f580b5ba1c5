/*
 * Receives request intents that name a SugarSync storage operation by an integer code, runs each
 * one on its own worker thread through a new SugarSyncServiceOperation, and answers with a
 * broadcast intent. Each request's extras (code, reply package and action, service, login id) are
 * copied into a ResponseMessage, and getResponse turns that into the reply, to which each case
 * adds its own result extras. onStartCommand hands every intent straight to onHandleIntent, which
 * counts the thread in before starting it; each thread counts itself out after its broadcast, and
 * the last one to finish stops the service. The auth token travels inside the intents: login
 * returns it, and every later request has to carry it back.
 */
package com.obtavex.g.webstorage.polink.sugarsync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;

import java.util.ArrayList;

public class WSSugarSyncService extends IntentService {
    /**
     * Holds only the most recently started worker; each request replaces it, and it is used only
     * to start the thread it was just given.
     */
    private Thread runningThread = null;
    // Requests whose worker threads still run, and the last start's id: the last request to end stops the service
    private int runningCount = 0;
    private int lastStartId;
    /**
     * Set in onCreate so the worker threads can pass the service to SugarSyncServiceOperation; all
     * requests share this one value.
     */
    private Context context;

    /**
     * Gathers the reply fields while a worker runs; result starts at the constructor's code, and
     * each case overwrites it with the operation's return value, or with 4001 when the operation
     * throws.
     */
    private class ResponseMessage {
        int request;
        int result;
        String packageName;
        String action;
        int service;
        String loginId;
        public ResponseMessage(int request, int result) {
            this.request = request;
            this.result = result;
        }
    }

    /**
     * Builds the part of the reply that every request shares; a null action or login id from the
     * request is set exactly as received.
     */
    private Intent getResponse(ResponseMessage responseMessage) {
        Intent intent = new Intent();
        intent.putExtra("com.obtavex.g.webstorage.REQUEST", responseMessage.request);
        intent.putExtra("com.obtavex.g.webstorage.RESPONSE", responseMessage.result);
        intent.putExtra("com.obtavex.g.webstorage.SERVICE", responseMessage.service);
        intent.putExtra("com.obtavex.g.webstorage.LOGINID", responseMessage.loginId);
        // never broadcast implicitly: without a requester's package the reply stays in this one
        intent.setPackage(responseMessage.packageName != null ? responseMessage.packageName : getPackageName());
        intent.setAction(responseMessage.action);
        return intent;
    }

    public WSSugarSyncService() {
        super("WSSugarSyncService");
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so the field is already set when the first start command
        // arrives.
        context=this;
        super.onCreate();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        onHandleIntent(intent);
        return START_STICKY;
    }
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            // A null intent carries no reply address, so the broadcast goes to this app's own
            // package with request -1 and no action; no thread starts, and runningCount is not
            // touched.
            sendBroadcast(getResponse(new ResponseMessage(-1, 4001)));
            return;
        }
        runningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent resultIntent = null;
                // A missing REQUEST extra gives 0, which falls through to the default case.
                int request = intent.getIntExtra("com.obtavex.g.webstorage.REQUEST", 0);
                // The initial 4001 stays as the result for any case that never overwrites it, such
                // as the default.
                ResponseMessage response = new ResponseMessage(request, 4001);
                response.packageName = intent.getStringExtra("com.obtavex.g.webstorage.FM_PACKAGE");
                response.action = intent.getStringExtra("com.obtavex.g.webstorage.FM_ACTION");
                response.service = intent.getIntExtra("com.obtavex.g.webstorage.SERVICE", -1);
                response.loginId = intent.getStringExtra("com.obtavex.g.webstorage.LOGINID");
                // each request has an operation of its own, so their sessions stay apart
                SugarSyncServiceOperation sugarsyncOperation = new SugarSyncServiceOperation(context);
                switch (request) {
                    case 1000:
                        try {
                            // The operation's token goes into the reply whatever login returns or
                            // throws; because every request builds a new operation, the caller has
                            // to send this token back as AUTHTOKEN1 with each later request.
                            response.result = sugarsyncOperation.login(intent.getStringExtra("com.obtavex.g.webstorage.LOGINID"), intent.getStringExtra("com.obtavex.g.webstorage.PASSWORD"));
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                            resultIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", sugarsyncOperation.getAuthToken());
                        }
                        break;
                    case 1001:
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.logout();
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                        }
                        break;
                    case 1002:
                        // getFileList fills this list and the loop below drains it, so after a
                        // normal return fewer than 300 entries are left for the final reply.
                        ArrayList<FileInfoParcel> list = new ArrayList<FileInfoParcel>();
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.getFileList(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"), list);
                            // Send the list in blocks of 300 entries; the remainder goes with the final response
                            while (list.size() >= 300) {
                                // The chunk is copied before the range is cleared, because
                                // clearing the subList also removes those entries from list
                                // itself. For example, 650 entries give two broadcasts of 300 with
                                // HASMORE true, then a final reply holding 50 with HASMORE false;
                                // exactly 600 entries end with an empty final list.
                                ArrayList<FileInfoParcel> chunk = new ArrayList<FileInfoParcel>();
                                chunk.addAll(list.subList(0, 300));
                                list.subList(0, 300).clear();
                                // Each chunk reply carries the result getFileList returned; the
                                // receiver has to keep collecting until a reply has HASMORE false.
                                resultIntent = getResponse(response);
                                resultIntent.putExtra("com.obtavex.g.webstorage.HASMORE", true);
                                resultIntent.putExtra("com.obtavex.g.webstorage.FILE_LIST", chunk);
                                if (resultIntent != null) {
                                    sendBroadcast(resultIntent);
                                }
                            }
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            // This runs both on success and on exception, so the receiver always
                            // gets a closing reply with HASMORE false, and its result is 4001 if
                            // anything threw.
                            resultIntent = getResponse(response);
                            resultIntent.putExtra("com.obtavex.g.webstorage.HASMORE", false);
                            resultIntent.putExtra("com.obtavex.g.webstorage.FILE_LIST", list);
                        }
                        break;
                    case 1003:
                        FileInfoParcel folder = new FileInfoParcel();
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.createFolder(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH2"), folder);
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                            // Receivers have to match this FILE_INFO key string exactly as
                            // written; every FileInfoParcel reply in this switch uses the same
                            // string, and its prefix differs from the other keys.
                            resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", folder);
                        }
                        break;
                    case 1004:
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            // ISFOLDER defaults to false when the extra is absent, so the delete
                            // then treats the target as a file.
                            response.result = sugarsyncOperation.delete(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                        }
                        break;
                    case 1005:
                        sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                        try {
                            // download receives the reply package and action as well as the file
                            // id, the path and the local FILE_PATH.
                            response.result = sugarsyncOperation.download(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"), response.packageName, response.action);
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                        }
                        break;
                    case 1006:
                        FileInfoParcel file = new FileInfoParcel();
                        sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                        try {
                            response.result = sugarsyncOperation.upload(intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"), intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"), file);
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                            resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", file);
                        }
                        break;
                    case 1007:
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.rename(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH2"), intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                        }
                        break;
                    case 1008:
                        // No response is sent for this request
                        break;
                    case 1009:
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.isEmpty(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"));
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                        }
                        break;
                    case 1010:
                        // The property's fields go into the reply even when getProperty fails or
                        // throws, so the receiver then reads whatever a new FileProperty holds.
                        // ENTRY_NO is passed in from the request and read back from the property.
                        FileProperty property = new FileProperty();
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.getProperty(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"), intent.getIntExtra("com.obtavex.g.webstorage.ENTRY_NO", 0), property);
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                            resultIntent.putExtra("com.obtavex.g.webstorage.FOLDER_COUNT", property.folderCount);
                            resultIntent.putExtra("com.obtavex.g.webstorage.FILE_COUNT", property.fileCount);
                            resultIntent.putExtra("com.obtavex.g.webstorage.SIZE", property.size);
                            resultIntent.putExtra("com.obtavex.g.webstorage.ENTRY_NO", property.entryNo);
                        }
                        break;
                    case 1012:
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.delete(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
                            // This overwrites delete's return value, so this request reports 4000
                            // unless delete throws, in which case it reports 4001.
                            response.result = 4000;
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                        }
                        break;
                    case 1015:
                        FileInfoParcel fileInfo = new FileInfoParcel();
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            response.result = sugarsyncOperation.move(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.TARGETID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
                                    intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false), fileInfo);
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                            resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", fileInfo);
                        }
                        break;
                    case 1014:
                        FileInfoParcel newFileInfo = new FileInfoParcel();
                        try {
                            sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                            // SIZE defaults to 0 when the extra is absent.
                            response.result = sugarsyncOperation.copy(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.TARGETID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
                                    intent.getLongExtra("com.obtavex.g.webstorage.SIZE", 0), newFileInfo);
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                            resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", newFileInfo);
                        }
                        break;
                    case 1016:
                        FileInfoParcel updatedFile = new FileInfoParcel();
                        sugarsyncOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
                        try {
                            response.result = sugarsyncOperation.update(intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"), intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"), updatedFile);
                        } catch (Exception e) {
                            response.result = 4001;
                        } finally {
                            resultIntent = getResponse(response);
                            resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", updatedFile);
                        }
                        break;
                    default:
                        // Unknown codes, and 0 from a missing REQUEST, get a reply that echoes the
                        // request with result 4001.
                        resultIntent = getResponse(response);
                        break;
                }
                // resultIntent is null only for 1008, the one case that never builds a reply; that
                // thread still counts itself out below.
                if (resultIntent != null) {
                    sendBroadcast(resultIntent);
                }
                // The decrement and the test run under the lock that onStartCommand holds while
                // incrementing, so two threads ending together cannot both miss zero.
                // stopSelf(int) does nothing if the system has since delivered a newer start id
                // than the one given, and lastStartId is read here under the lock.
                synchronized (WSSugarSyncService.this) {
                    if (--runningCount == 0) {
                        stopSelf(lastStartId);
                    }
                }
            }
        });
        // The counter goes up before start, so the count already includes this thread when it
        // finishes and decrements.
        runningCount++;
        runningThread.start();
    }
}
