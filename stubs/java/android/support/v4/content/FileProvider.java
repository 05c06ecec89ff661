// Stand-in for the support-v4 FileProvider: serves files under the roots named in its android.support.FILE_PROVIDER_PATHS meta-data as content://authority/<root-name>/<path>.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file), name = null, root = null;
        for (Map.Entry<String, String> e : roots(context, authority).entrySet()) {
            String r = e.getValue();
            if ((path.equals(r) || path.startsWith(r + "/")) && (root == null || r.length() > root.length())) {
                name = e.getKey();
                root = r;
            }
        }
        if (root == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(name) + Uri.encode(path.substring(root.length()), "/")).build();
    }

    // <paths> entries of the provider's meta-data: name -> canonical directory
    private static Map<String, String> roots(Context context, String authority) {
        Map<String, String> roots = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        try (XmlResourceParser xml = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            for (int t = xml.next(); t != XmlPullParser.END_DOCUMENT; t = xml.next()) {
                if (t != XmlPullParser.START_TAG) continue;
                String tag = xml.getName();
                File base = "external-path".equals(tag) ? Environment.getExternalStorageDirectory()
                        : "external-files-path".equals(tag) ? context.getExternalFilesDir(null)
                        : "files-path".equals(tag) ? context.getFilesDir()
                        : "cache-path".equals(tag) ? context.getCacheDir() : null;
                if (base != null) roots.put(xml.getAttributeValue(null, "name"), canonical(new File(base, xml.getAttributeValue(null, "path"))));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS of " + authority, e);
        }
        return roots;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private File getFile(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // Unlike the support-library FileProvider, this does not canonicalize the joined file and
        // check that it stays under its root. The real class throws SecurityException there.
        return new File(roots(getContext(), uri.getAuthority()).get(seg.get(0)), TextUtils.join("/", seg.subList(1, seg.size())));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFile(uri);
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection, 1);
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String col : cursor.getColumnNames())
            row.add(OpenableColumns.DISPLAY_NAME.equals(col) ? file.getName() : OpenableColumns.SIZE.equals(col) ? (Object) file.length() : null);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFile(uri).getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFile(uri).delete() ? 1 : 0;
    }
}
