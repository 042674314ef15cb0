// Stand-in for the NetEase push client SDK (com.netease.pushservice.utils.FileUtil).
package com.netease.pushservice.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The push client's small data files, kept on external storage so that every app carrying the
 * push client on the device sees the same ones: "register_domain.dat" (package name = push domain,
 * a properties file) and "uninstall.dat" (one removed domain per line).
 * Read failures give null, write failures are logged.
 */
public class FileUtil {

    private static final String LOGTAG = LogUtil.makeLogTag(FileUtil.class);
    private static final String DIR = "netease/pushservice";

    private static File file(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), DIR), name);
    }

    /** All entries of a properties file, or null when it does not exist or cannot be read. */
    public static Properties loadProperties(String fileName) {
        File f = file(fileName);
        if (!f.exists()) {
            return null;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            props.load(in);
            return props;
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "could not read " + f, e);
            return null;
        }
    }

    /** The value stored under key in a properties file, or null. */
    public static String getProperty(String fileName, String key) {
        Properties props = loadProperties(fileName);
        return props == null ? null : props.getProperty(key);
    }

    /** Stores key = value in a properties file, keeping its other entries. */
    public static void setProperty(String fileName, String key, String value) {
        Properties props = loadProperties(fileName);
        if (props == null) {
            props = new Properties();
        }
        props.setProperty(key, value);
        File f = file(fileName);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            props.store(out, null);
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "could not write " + f, e);
        }
    }

    /** The lines of a value file, or null when it does not exist or cannot be read. */
    public static Set<String> getValues(String fileName) {
        File f = file(fileName);
        if (!f.exists()) {
            return null;
        }
        Set<String> values = new LinkedHashSet<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    values.add(line);
                }
            }
            return values;
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "could not read " + f, e);
            return null;
        }
    }

    /** Replaces a value file with the given values, one per line. */
    public static void writeValues(String fileName, Set<String> values) {
        File f = file(fileName);
        f.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            for (String value : values) {
                writer.write(value);
                writer.write('\n');
            }
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "could not write " + f, e);
        }
    }

    public static void deleteFile(String fileName) {
        file(fileName).delete();
    }
}
