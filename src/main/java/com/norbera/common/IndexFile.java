package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A manifest ".idx" item: the stored index of an XML item (&lt;s&gt;_&lt;vers&gt;.idx beside
 * &lt;s&gt;_&lt;vers&gt;.xml), read by NorbeRaXmlIndexer. Each line is "uid TAB start TAB end".
 */
public class IndexFile extends ManifestItem {
    private static final String TAG = "IndexFile";

    public IndexFile(String url, String name) {
        super(url, name);
        manifestType = ManifestType.ManifestTypeIdx;
        if (url != null) {
            // The file is stored under the URL's last path segment, e.g. ".../talks_3.idx" gives
            // "talks_3.idx". A null url leaves filePath as the base class set it.
            filePath = url.substring(url.lastIndexOf('/') + 1);
        }
    }

    @Override
    protected boolean UsesIndex() {
        // An index file is not itself indexed.
        return false;
    }

    /**
     * A downloaded index is valid when it is not empty and every line has the three fields.
     */
    @Override
    protected boolean ValidateFile() {
        final InputStream is = OpenFileInputStream(context);
        if (is == null) {
            return false;
        }
        boolean bValid = false;
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        try {
            String line;
            int numLines = 0;
            bValid = true;
            while (bValid && (line = reader.readLine()) != null) {
                // Blank lines are skipped and do not count toward numLines.
                if (line.length() == 0) {
                    continue;
                }
                numLines++;
                final String[] parts = line.split("\t");
                bValid = (parts.length == 3);
                if (bValid) {
                    // These are parsed only so a non-numeric offset throws; the values are
                    // discarded. The uid field is not checked.
                    Long.parseLong(parts[1].trim());
                    Long.parseLong(parts[2].trim());
                }
            }
            // A file of only blank lines is invalid.
            bValid = bValid && numLines > 0;
        } catch (IOException e) {
            bValid = false;
        } catch (NumberFormatException e) {
            bValid = false;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        if (!bValid && ApplicationData.EP_DEBUG) {
            Log.e(TAG, "ValidateFile: invalid index " + filePath);
        }
        return bValid;
    }

    @Override
    public boolean OpenFile(Context context) {
        // This only checks that the file opens. The stream is closed at once and nothing is read.
        final InputStream is = OpenInputStream(context);
        if (is == null) {
            return false;
        }
        try {
            is.close();
        } catch (IOException e) {
            // nothing to do
        }
        return true;
    }
}
