/*
 * Speaks WebDAV to one server for a storage account. Each public operation builds an HTTP request,
 * using a commons-httpclient method or DavMethod for verbs the library lacks, against serverUrl
 * plus the encoded path. It runs the request on the instance's HttpClient with preemptive basic
 * credentials and maps the HTTP status to a service code through code(). Listing, stat, emptiness
 * and folder counts all go through propfind, which parses the multistatus XML into FileInfo
 * entries. MKCOL, PUT, MOVE and COPY follow success with a depth-0 PROPFIND of the result to fill
 * the caller's parcel.
 */
package com.obtavex.g.webstorage.polink.webdav;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.polink.WSTransfer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A WebDAV account's operations over HTTP (PROPFIND, MKCOL, PUT, GET, DELETE, MOVE, COPY) with
 * basic authentication. Paths are the server's, from "/"; a folder's ends in "/". Each returns the
 * services' code: 4000 success, 4001 failure, 4008 unauthorized, 4009 not found, 4020 cancelled.
 */
public class WebDAVServiceOperation {

    /**
     * Static, so cancelAction on any instance reaches the download of any other; download and
     * update reset it at their start, and the download reads it through the lambda it hands to
     * WSTransfer.download.
     */
    private static volatile boolean sCancelled;

    /**
     * Kept without a trailing slash so url() can append paths that begin with "/": a base ending
     * in "/dav/" is stored ending in "/dav".
     */
    private final String serverUrl;
    private final Context context;
    /**
     * One client per instance holds the credentials that logout clears.
     */
    private final HttpClient client = new HttpClient();

    /** A WebDAV request with a method that commons-httpclient does not name. */
    private static class DavMethod extends EntityEnclosingMethod {
        /**
         * Returned by getName, which httpclient writes as the verb of the request line.
         */
        private final String name;

        DavMethod(String name, String uri) {
            super(uri);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public WebDAVServiceOperation(String serverUrl, String password, String userId, Context context) {
        // Drops only one trailing slash.
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.context = context;
        // AuthScope.ANY offers these credentials to any host and realm the client meets.
        client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userId, password));
        // Preemptive, so the Basic header goes with the first request instead of after a 401
        // challenge, saving a round trip on every call.
        client.getParams().setAuthenticationPreemptive(true);
    }

    private String url(String path) {
        // "/" stays unescaped so separators survive while spaces and other characters in names are
        // percent-encoded: "/My Docs/a b.txt" becomes "/My%20Docs/a%20b.txt". Paths must start
        // with "/", since serverUrl ends without one.
        return serverUrl + Uri.encode(path, "/");
    }

    /**
     * 401 and 403 both become 4008 and 404 becomes 4009. Any 2xx, including 201 from MKCOL or PUT,
     * 204 and the 207 of PROPFIND, is 4000. Everything else, such as 405, 409, 412 or 500, is
     * 4001.
     */
    private static int code(int status) {
        if (status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN) {
            return 4008;
        }
        if (status == HttpStatus.SC_NOT_FOUND) {
            return 4009;
        }
        return status >= 200 && status < 300 ? 4000 : 4001;
    }

    /**
     * Only the status matters here, since the body is never read; the connection is released in
     * finally even when executeMethod throws.
     */
    private int execute(HttpMethod method) throws IOException {
        try {
            return code(client.executeMethod(method));
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Null or empty means the root "/"; otherwise a slash is added once: "/docs" and "/docs/" both
     * give "/docs/".
     */
    private static String folder(String path) {
        if (path == null || path.length() == 0) {
            return "/";
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * Drops one trailing slash, then keeps up to and including the last "/": "/a/b/" gives "/a/",
     * "/a/c.txt" gives "/a/", and "/" or "x" give "".
     */
    private static String parentOf(String path) {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(0, trimmed.lastIndexOf('/') + 1);
    }

    /** The entries a PROPFIND of the depth reports, the one asked for first. */
    private int propfind(String path, String depth, ArrayList<FileInfo> entries) throws Exception {
        // No request body is sent, which WebDAV servers answer as a request for all properties.
        DavMethod method = new DavMethod("PROPFIND", url(path));
        // "0" asks for the resource alone; "1" adds its direct children, which is why the listing
        // callers start at index 1.
        method.setRequestHeader("Depth", depth);
        try {
            // The body is parsed only on 4000; on any other code entries stays as passed in and
            // the code is returned.
            int result = code(client.executeMethod(method));
            if (result == 4000) {
                parseMultistatus(method.getResponseBodyAsStream(), entries);
            }
            return result;
        } finally {
            // Released after parsing, because the body stream must be read first.
            method.releaseConnection();
        }
    }

    private static void parseMultistatus(InputStream in, ArrayList<FileInfo> entries) throws Exception {
        // Namespace processing makes getName return local names such as "response", whatever
        // prefix the server binds to the DAV namespace.
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        // The HTTP date form of getlastmodified; Locale.US so English day and month names parse on
        // any device language.
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // Non-null only between a response's start and end tags, so elements outside a response
        // are ignored.
        FileInfo info = null;
        String text = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Cleared at every start tag and appended across TEXT events, so at an end tag
                // text holds all character data since the last start tag, even when the parser
                // splits it.
                text = "";
                if (parser.getName().equals("response")) {
                    info = new FileInfo();
                } else if (parser.getName().equals("collection") && info != null) {
                    // The collection element inside resourcetype is what marks a folder; entries
                    // without it keep isFolder's default.
                    info.isFolder = true;
                }
            } else if (event == XmlPullParser.TEXT) {
                text += parser.getText();
            } else if (event == XmlPullParser.END_TAG && info != null) {
                switch (parser.getName()) {
                    case "href":
                        // getPath drops any scheme and host and decodes escapes, so "/dav/a%20b/"
                        // becomes "/dav/a b/". The id is the path as the server reports it,
                        // including any base path in serverUrl.
                        String href = Uri.parse(text.trim()).getPath();
                        info.id = href;
                        info.parentPath = parentOf(href);
                        // The remainder after the parent with slashes removed: "/a/b/" has parent
                        // "/a/", remainder "b/", name "b".
                        info.name = href.substring(info.parentPath.length()).replace("/", "");
                        break;
                    case "getcontentlength":
                        // A non-numeric value throws NumberFormatException, which propagates out
                        // of propfind.
                        info.size = Long.parseLong(text.trim());
                        break;
                    case "getlastmodified":
                        // An unparseable date throws ParseException, which likewise ends the whole
                        // listing.
                        Date date = httpDate.parse(text.trim());
                        info.updateTime = date.getTime();
                        break;
                    case "response":
                        // Added in the order the reply lists them.
                        entries.add(info);
                        info = null;
                        break;
                }
            }
        }
    }

    /**
     * Returns the parcel so callers can fill and add it in one expression.
     */
    private static FileInfoParcel toParcel(FileInfo info, FileInfoParcel parcel) {
        parcel.setFileInfo(info);
        return parcel;
    }

    /** Fills the parcel with what the server reports of one entry. */
    private int stat(String path, FileInfoParcel parcel) throws Exception {
        ArrayList<FileInfo> entries = new ArrayList<>();
        // Depth 0, so a successful reply is expected to hold exactly one response element, which
        // get(0) takes.
        int result = propfind(path, "0", entries);
        if (result == 4000) {
            toParcel(entries.get(0), parcel);
        }
        return result;
    }

    public int login() throws Exception {
        // Only the code matters: a depth-1 PROPFIND of the root tests reachability and
        // credentials, so a wrong password gives 4008.
        return propfind("/", "1", new ArrayList<>());
    }

    public int logout() {
        // Later requests on this instance go out without credentials.
        client.getState().clearCredentials();
        return 4000;
    }

    public int getFileList(String fileId, String path, ArrayList<FileInfoParcel> list) throws Exception {
        ArrayList<FileInfo> entries = new ArrayList<>();
        // On failure entries stays empty, so nothing is added and only the code reports the error.
        int result = propfind(folder(path), "1", entries);
        for (int i = 1; i < entries.size(); i++) {
            list.add(toParcel(entries.get(i), new FileInfoParcel()));
        }
        return result;
    }

    public int createFolder(String fileId, String path, String name, FileInfoParcel info) throws Exception {
        // folder("/docs") + "New" + "/" gives "/docs/New/"; a server answers MKCOL on an existing
        // name with 405, which becomes 4001.
        String newFolder = folder(path) + name + "/";
        int result = execute(new DavMethod("MKCOL", url(newFolder)));
        return result == 4000 ? stat(newFolder, info) : result;
    }

    public int delete(String fileId, String path, boolean isFolder) throws Exception {
        // Folders need the trailing slash a collection URL carries.
        return execute(new DeleteMethod(url(isFolder ? folder(path) : path)));
    }

    public int download(String fileId, String path, String filePath, String packageName, String action) throws Exception {
        // Reset so a cancel left from an earlier transfer does not stop this one.
        sCancelled = false;
        GetMethod method = new GetMethod(url(path));
        try {
            int result = code(client.executeMethod(method));
            // The body stream is consumed inside WSTransfer.download, whose code is returned,
            // before finally releases the connection.
            return result != 4000 ? result
                    : WSTransfer.download(context, method.getResponseBodyAsStream(), filePath, packageName, action, () -> sCancelled);
        } finally {
            method.releaseConnection();
        }
    }

    public int upload(String filePath, String fileId, String path, FileInfoParcel info) throws Exception {
        File file = new File(filePath);
        // The remote name is the local file's name inside the target folder: "/sdcard/r.pdf" into
        // "/docs" goes to "/docs/r.pdf".
        return update(filePath, fileId, folder(path) + file.getName(), info);
    }

    /** Puts the local file's content at path. */
    public int update(String filePath, String fileId, String path, FileInfoParcel info) throws Exception {
        sCancelled = false;
        PutMethod method = new PutMethod(url(path));
        // FileRequestEntity streams the file from disk and reports its length as Content-Length.
        method.setRequestEntity(new FileRequestEntity(new File(filePath), "application/octet-stream"));
        // PUT replaces existing content, and both 201 and 204 count as 4000.
        int result = execute(method);
        return result == 4000 ? stat(path, info) : result;
    }

    public int rename(String fileId, String path, String newName, boolean isFolder) throws Exception {
        String source = isFolder ? folder(path) : path;
        // The target stays in the same parent: "/a/old/" renamed "new" becomes "/a/new/"; the
        // filled parcel is discarded.
        String target = parentOf(source) + newName + (isFolder ? "/" : "");
        return transfer("MOVE", source, target, new FileInfoParcel());
    }

    public int isEmpty(String fileId, String path) throws Exception {
        ArrayList<FileInfo> entries = new ArrayList<>();
        int result = propfind(folder(path), "1", entries);
        if (result != 4000) {
            return result;
        }
        // 4001 also stands for "not empty", because a listing holding more than the folder itself
        // means children exist.
        return entries.size() <= 1 ? 4000 : 4001;
    }

    /** Counts what the folder holds, through its subfolders. */
    public int getProperty(String fileId, String path, int entryNo, FileProperty property) throws Exception {
        // property accumulates across the recursive calls, so the caller must pass one with zeroed
        // counts.
        property.entryNo = entryNo;
        ArrayList<FileInfo> entries = new ArrayList<>();
        int result = propfind(folder(path), "1", entries);
        // The loop stops at the first failing sub-call and returns its code, leaving the counts
        // gathered so far in property.
        for (int i = 1; result == 4000 && i < entries.size(); i++) {
            FileInfo entry = entries.get(i);
            if (entry.isFolder) {
                property.folderCount++;
                // Recursion uses the child's reported path, so it goes as deep as the folder tree.
                result = getProperty(entry.id, entry.id, entryNo, property);
            } else {
                property.fileCount++;
                property.size += entry.size;
            }
        }
        return result;
    }

    /** Stops the download running in this process. */
    public int cancelAction() {
        // Static, so this stops a download started on any instance.
        sCancelled = true;
        return 4000;
    }

    public int copy(String path, String newPath, FileInfoParcel info) throws Exception {
        return transfer("COPY", path, newPath, info);
    }

    public int move(String path, String newPath, FileInfoParcel info) throws Exception {
        return transfer("MOVE", path, newPath, info);
    }

    private int transfer(String methodName, String source, String target, FileInfoParcel info) throws Exception {
        DavMethod method = new DavMethod(methodName, url(source));
        // The Destination header must be an absolute URL, built the same way as the source's.
        method.setRequestHeader("Destination", url(target));
        // With "F", a server refuses to replace an existing target with 412, which code() turns
        // into 4001.
        method.setRequestHeader("Overwrite", "F");
        int result = execute(method);
        // On success the parcel is filled from the new location, not the old one.
        return result == 4000 ? stat(target, info) : result;
    }
}
