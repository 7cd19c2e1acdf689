package com.brivolix.major.cache;

import android.content.Context;

import com.brivolix.major.utils.AppCacheUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 字符串缓存类
 */
public class StringCache {
    private static final String CACHE_NAME = "a";
    private static int BUFFER_SIZE = 8 * 1024; // 8k
    private DiskLruCache diskCache;

    /**
     * create cache util, save cache in the dir named cacheName
     *
     * @param context
     *            the context for create cache
     * @param cacheName
     *            the name of cache dir
     * @param maxSize
     *            the max size of cache dir can USE
     */
    public StringCache(Context context, String cacheName, long maxSize) {
        // An IOException here is only printed; diskCache then stays null and the cache acts empty.
        try {
            File cacheDir = AppCacheUtils.getCacheFile(context, cacheName);
            diskCache = DiskLruCache.open(cacheDir, AppCacheUtils.getVersionCode(context), 1, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes value as UTF-8 to index 0, the same index readString reads through snapshot.getInputStream(0). It
     * returns true on every normal path, and write errors reach the caller as IOException.
     */
    private boolean writeString(String value, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
            // A null value throws NullPointerException here, and put does not catch it.
            out.write(value.getBytes("UTF-8"));
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    /**
     * read string from cache
     *
     * @param key
     *            the key to find cache file
     * @return String if read string success,else null
     */
    public String readString(String key) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache == null ? null : diskCache.get(key.toLowerCase());
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            String value = null;
            if (in != null) {
                BufferedInputStream buffIn = new BufferedInputStream(in, BUFFER_SIZE);
                byte[] bytes = new byte[1024];
                // Collects every 1 KB chunk before decoding the whole content as UTF-8 once. A
                // multibyte character split across two chunks still decodes correctly.
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int readNum;
                while ((readNum = buffIn.read(bytes)) != -1) {
                    byteOut.write(bytes, 0, readNum);
                }
                value = byteOut.toString("UTF-8");
            }
            return value;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early null return, so the snapshot is always
            // closed.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    /**
     * save cache in cache dir.
     *
     * @param key
     *            the key to find cache File.
     * @param value
     *            the string of object
     */
    public void put(String key, String value) {
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache == null ? null : diskCache.edit(key.toLowerCase());
            if (editor == null) {
                return;
            }
            if (writeString(value, editor)) {
                editor.commit();
                diskCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) { }
        }
    }

    /**
     * clear the cache files.
     */
    public void clear() {
        try {
            if (diskCache != null) {
                diskCache.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get cache dir.
     *
     * @return dir of cache
     */
    public File getDirectory() {
        return diskCache == null ? null : diskCache.getDirectory();
    }

    /**
     * get cache dir size.
     *
     * @return long of cache dir size
     */
    public long getSize() {
        return diskCache == null ? 0 : diskCache.size();
    }

}
