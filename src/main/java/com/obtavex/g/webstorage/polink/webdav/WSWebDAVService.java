/*
 * Receives storage requests as intents, runs each one on a new worker thread, and answers with a
 * broadcast aimed at the requester's package and action. onStartCommand records the start id and
 * passes the intent to onHandleIntent, which starts the thread and counts it in runningCount. The
 * thread picks or builds a WebDAVServiceOperation from the login id and credentials, then runs the
 * operation chosen by the request code and sends the reply. An exception in any operation is
 * reported as result 4001. When the last running thread ends, the service stops itself with the
 * latest start id.
 */
package com.obtavex.g.webstorage.polink.webdav;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.FileProperty;

import java.util.ArrayList;

/**
 * WebDAV storage service.
 */
public class WSWebDAVService extends IntentService {
    
    /**
     * Context.
     */
    private Context context;
    
    /**
     * Service operation object.
     */
    private WebDAVServiceOperation webdavOperation;
    
    /**
     * Running thread.
     */
    private Thread runningThread = null;

    /**
     * Requests whose worker threads still run, and the last start's id: the service stops itself
     * when the last running request ends.
     */
    private int runningCount = 0;
    /**
     * Always holds the newest start id, because onStartCommand sets it under the service lock
     * before each dispatch. A stopSelf call made with it therefore is not ignored as stale.
     */
    private int lastStartId;

    /**
     * The name goes to IntentService, but its own queue never receives an intent here.
     * onStartCommand dispatches directly and never calls super.
     */
    public WSWebDAVService() {
        super("WSWebDAVService");
    }
    
    /**
     * Response message.
     */
    private class ResponseMessage {
        /**
         * Request code echoed back so the reply names the request it answers. It is -1 when the
         * incoming intent itself was null.
         */
        int request;
        int result;
        /**
         * Package and action that the caller named for its reply. When the package is null,
         * getResponse falls back to this app's own package.
         */
        String packageName;
        String action;
        /**
         * Service code copied from the request, -1 when the extra is absent.
         */
        int service;
        String loginId;

        public ResponseMessage(int request, int result) {
            this.request = request;
            this.result = result;
        }
    }
    
    /**
     * Create response intent.
     * @param responseMessage response message
     * @return response intent
     */
    private Intent getResponse(ResponseMessage responseMessage) {
        // Builds a fresh intent on every call, so the file-list loop can send several replies from
        // one message. Request, result, service and login id are always put, even when the login
        // id is null.
        Intent intent = new Intent();
        
        intent.putExtra("com.obtavex.g.webstorage.REQUEST", responseMessage.request);
        intent.putExtra("com.obtavex.g.webstorage.RESPONSE", responseMessage.result);
        intent.putExtra("com.obtavex.g.webstorage.SERVICE", responseMessage.service);
        intent.putExtra("com.obtavex.g.webstorage.LOGINID", responseMessage.loginId);
        // Never broadcast implicitly: without a requester's package the reply stays in this one.
        intent.setPackage(responseMessage.packageName != null ? responseMessage.packageName : getPackageName());
        intent.setAction(responseMessage.action);
        
        return intent;
    }
    
    @Override
    public void onCreate() {
        // Kept in a field so the worker threads can hand the service context to each
        // WebDAVServiceOperation they build.
        this.context = this;
        
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        
        super.onDestroy();
    }
    
    /**
     * Synchronized on the service, the same lock that the worker threads take to decrement
     * runningCount, so the increment in onHandleIntent and the stop check never interleave.
     * onHandleIntent returns once the thread has started, so this call does not wait on the
     * network. START_STICKY lets the system restart the service with a null intent, which is
     * answered with request -1 and result 4001.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        lastStartId = startId;
        onHandleIntent(intent);  
        
        return IntentService.START_STICKY;
    }

    /**
     * Handles the request on a separate worker thread.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        
        // Check request.
        if (intent == null) {
            // Request is null.
            sendBroadcast(getResponse(
                    new ResponseMessage(-1, 4001)));
            
            // No thread starts and runningCount is unchanged, so this path never leads to
            // stopSelf. The reply has no package or action, so getResponse targets this app's own
            // package.
            return;
        }
        
        // Each request gets its own thread, so several requests can run at once and their replies
        // can arrive in any order.
        Thread workThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Create response message.
                ResponseMessage responseMessage
                = new ResponseMessage(
                        intent.getIntExtra("com.obtavex.g.webstorage.REQUEST", 0),
                        4001);
                
                // The requester's reply address. When it is absent, getResponse uses this app's
                // package instead.
                responseMessage.packageName = 
                        intent.getStringExtra("com.obtavex.g.webstorage.FM_PACKAGE");
                responseMessage.action = 
                        intent.getStringExtra("com.obtavex.g.webstorage.FM_ACTION");
                responseMessage.service 
                        = intent.getIntExtra("com.obtavex.g.webstorage.SERVICE", -1);
                responseMessage.loginId =
                        intent.getStringExtra("com.obtavex.g.webstorage.LOGINID");
                
                // Create operation class. Each request with a login id has one of its own; the field keeps
                // the latest for a request that names none (cancel).
                WebDAVServiceOperation webdavOperation = WSWebDAVService.this.webdavOperation;
                // Without a login id, the last operation built is reused. If none has been built
                // yet the local is null, and each operation call below throws a
                // NullPointerException that its catch turns into result 4001.
                if (responseMessage.loginId != null) {
                    // Login id has the form "<first part><><second part>".
                    int index = responseMessage.loginId.indexOf("<>");
                    // Example: "srv<>bob" gives index 3, so serverUrl is "srv" and userId is
                    // "bob"; the +2 skips the two-character separator.
                    String serverUrl = responseMessage.loginId.substring(0, index);
                    String userId = responseMessage.loginId.substring(index + 2);
                    
                    // A token in AUTHTOKEN1 takes precedence, and the PASSWORD extra is used only
                    // when no token is sent.
                    if (intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1") != null) {
                        webdavOperation
                            = new WebDAVServiceOperation(serverUrl,
                                    intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
                                    userId,
                                    context);
                    } else {
                        webdavOperation
                            = new WebDAVServiceOperation(serverUrl,
                                    intent.getStringExtra("com.obtavex.g.webstorage.PASSWORD"),
                                    userId,
                                    context);
                    }
                    // Stored after every request that has a login id, so a later request without
                    // one, such as a cancel, acts on the most recently built operation.
                    WSWebDAVService.this.webdavOperation = webdavOperation;
                }
                
                // Stays null only for request 1008, so that case sends nothing. Every other case
                // assigns it in a finally block, so a reply goes out even after an exception.
                Intent resIntent = null;
                
                switch (responseMessage.request) {
                
                // Login request.
                case 1000:
                
                    try {
                        responseMessage.result = 
                                webdavOperation.login();
                    } catch (Exception e) {
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage); 
                        // The reply echoes the request's PASSWORD extra under the AUTHTOKEN1 key,
                        // whatever the login result. The value is null when the request sent only
                        // a token.
                        resIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", 
                                intent.getStringExtra("com.obtavex.g.webstorage.PASSWORD"));
                    }
                    break;
    
                // Logout request.
                case 1001:
                    
                    try {
                        responseMessage.result = 
                                webdavOperation.logout();
                    } catch (Exception e) {
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                    }
                    break;
                    
                // GetFileList request.
                case 1002:
                    
                    // Maximum number of entries sent in one broadcast.
                    final int limitNum = 300;
                    // Filled by getFileList. The loop below drains it in batches so that no single
                    // broadcast carries more than limitNum entries.
                    ArrayList<FileInfoParcel> fileArrayList
                        = new ArrayList<FileInfoParcel>();
                    
                    try {
                        responseMessage.result 
                            = webdavOperation.getFileList(
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    fileArrayList);
                        // Example: 650 entries send two HASMORE=true broadcasts of 300 each, and
                        // then the finally reply carries the last 50 with HASMORE=false. Exactly
                        // 300 entries give one full batch plus a final reply with an empty list.
                        // Batches go out whatever result code getFileList returned.
                        while (fileArrayList.size() >= limitNum) {
                            ArrayList<FileInfoParcel> chunk
                                = new ArrayList<FileInfoParcel>();
                            // The batch must be copied first because subList is a view backed by
                            // fileArrayList. Clearing that view on the next line removes the same
                            // entries from fileArrayList itself.
                            chunk.addAll(fileArrayList.subList(0, limitNum));
                            fileArrayList.subList(0, limitNum).clear();
                            
                            // Each batch reply carries the same request, result and login id as
                            // the final reply.
                            Intent getFileListResponse = getResponse(responseMessage);
                            getFileListResponse.putExtra("com.obtavex.g.webstorage.HASMORE", true);
                            getFileListResponse.putExtra(
                                    "com.obtavex.g.webstorage.FILE_LIST",
                                    chunk);
                            if (getFileListResponse != null) {
                                sendBroadcast(getFileListResponse);
                            }
                        }
                    } catch (Exception e) {
                        // Batches already broadcast stay sent; whatever is still in the list goes
                        // out with this failure reply.
                        responseMessage.result = 4001; 
                    } finally {
                        resIntent = getResponse(responseMessage);
                        resIntent.putExtra("com.obtavex.g.webstorage.FILE_LIST", fileArrayList);
                        // Only this last reply of a listing has HASMORE false, which marks the end
                        // of the entries.
                        resIntent.putExtra("com.obtavex.g.webstorage.HASMORE", false);
                    }
                    break;
                    
                // Create folder request.
                case 1003:
                    
                    // Created before the try so the finally can always attach it. On failure it is
                    // still sent, holding whatever createFolder had filled in, if anything.
                    FileInfoParcel createFolderInfo = new FileInfoParcel();
                    try {
                        
                        responseMessage.result = 
                                webdavOperation.createFolder(
                                        intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                        intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                        intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
                                        createFolderInfo);
                    } catch (Exception e) {
                        responseMessage.result = 4001; 
                    } finally {
                        resIntent = getResponse(responseMessage);
                        resIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", createFolderInfo);
                    }
                    break;
                    
                // Delete file or folder.
                case 1004:
                    
                    try {
                        // A missing ISFOLDER extra passes false.
                        responseMessage.result
                            = webdavOperation.delete(
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER",
                                            false));
                    } catch (Exception e) {
                        
                        responseMessage.result = 4001;  
                    } finally {
                        resIntent = getResponse(responseMessage);
                    }
                    break;
                    
                // Download file request.
                case 1005:
                    
                    try {
                        // download also receives the requester's package and action. The reply
                        // sent below carries only the common fields and the result code.
                        responseMessage.result
                            = webdavOperation.download(
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
                                    responseMessage.packageName,
                                    responseMessage.action);
                    } catch (Exception e) {

                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                    }
                    break;
                    
                // Upload file request.
                case 1006:
                    
                    // Upload and update (1016) take the same arguments in the same order: the
                    // local file path, then the file id and the path. Both send their parcel back
                    // in the reply, even on failure.
                    FileInfoParcel uploadNewFileInfo = new FileInfoParcel();
                    try {
                        responseMessage.result
                            = webdavOperation.upload(
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    uploadNewFileInfo);
                    } catch (Exception e) {
                        
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                        resIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", uploadNewFileInfo);
                    }
                    break;
                    
                // Update file request.
                case 1016:
                    
                    FileInfoParcel uploadUpdateFileInfo = new FileInfoParcel();
                    try {
                        responseMessage.result
                            = webdavOperation.update(
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    uploadUpdateFileInfo);
                    } catch (Exception e) {
                        
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                        resIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", uploadUpdateFileInfo);
                    }
                    break;
                    
                // Rename request.
                case 1007:
                    
                    try {
                        // PATH2 carries the second name for the rename, and ISFOLDER defaults to
                        // false as it does for delete.
                        responseMessage.result = 
                                webdavOperation.rename(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                        intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                        intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
                                        intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER",
                                                false));
                        
                    } catch (Exception e) {

                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                    }
                    break;
                    
                // No response is sent for this request.
                case 1008:
                    break;
                    
                // Is empty request.
                case 1009:
                    
                    try {
                        // The outcome is reported through the result code alone; no extras are
                        // added beyond the common ones.
                        responseMessage.result
                            = webdavOperation.isEmpty(
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"));
                    } catch (Exception e) {

                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                    }
                    break;
                    
                // Get file property request.
                case 1010:
                    
                    // Created before the try so the finally can read its fields even after an
                    // exception. They then hold the FileProperty defaults or whatever getProperty
                    // set before failing.
                    FileProperty property = new FileProperty();
                    try {
                        responseMessage.result
                            = webdavOperation.getProperty(
                                    intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getIntExtra("com.obtavex.g.webstorage.ENTRY_NO", 0),
                                    property);
                    } catch (Exception e) {
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                        resIntent.putExtra("com.obtavex.g.webstorage.FOLDER_COUNT", property.folderCount);
                        resIntent.putExtra("com.obtavex.g.webstorage.FILE_COUNT", property.fileCount);
                        resIntent.putExtra("com.obtavex.g.webstorage.SIZE", property.size);
                        resIntent.putExtra("com.obtavex.g.webstorage.ENTRY_NO", property.entryNo);
                    }
                    break;
                    
                // Cancel action request.
                case 1012:
                    
                    try {
                        // Runs on its own thread while the targeted request's thread may still be
                        // working. Without a login id it uses the operation stored by the most
                        // recent request that had one.
                        responseMessage.result
                            = webdavOperation.cancelAction();
                    } catch (Exception e) {
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                    }
                   break;
                   
                // Copy request.
                case 1014:
                    
                    FileInfoParcel copyFileInfo = null;
                    try {
                        // Created inside the try, so the reply carries null only if its
                        // constructor throws.
                        copyFileInfo = new FileInfoParcel();
                        // Copy and move take only the source PATH and the destination PATH2, with
                        // no file id.
                        responseMessage.result
                            = webdavOperation.copy(
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
                                    copyFileInfo);
                    } catch (Exception e) {
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                        resIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", copyFileInfo);
                    }
                    break;
                    
                // Move request.
                case 1015:
                    
                    FileInfoParcel moveFileInfo = null;
                    try {
                        moveFileInfo = new FileInfoParcel();
                        responseMessage.result
                            = webdavOperation.move(
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
                                    intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
                                    moveFileInfo);
                    } catch (Exception e) {
                        responseMessage.result = 4001;
                    } finally {
                        resIntent = getResponse(responseMessage);
                        resIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", moveFileInfo);
                    }
                    break;
    
                // Undeterminate request.
                default:
                
                    // Unknown request codes still get a reply, carrying the default result 4001.
                    resIntent = getResponse(responseMessage);
                    break;
                }
                
                // All of request have completed. 
                if (resIntent != null) {
                    // Sent before the count drops, so the service is never stopped ahead of a
                    // pending reply.
                    sendBroadcast(resIntent);
                }
                
                // Taking the onStartCommand lock makes the decrement, the zero check and the read
                // of lastStartId one step with respect to new starts. A start that lands first
                // keeps the count above zero; one that comes later arrives after the stop.
                synchronized (WSWebDAVService.this) {
                    if (--runningCount == 0) {
                        stopSelf(lastStartId);
                    }
                }
            }
            
        });
        // Incremented while onStartCommand still holds the lock, so the thread cannot reach its
        // decrement before this increment is made.
        runningCount++;
        runningThread = workThread;
        workThread.start();
    }
}
