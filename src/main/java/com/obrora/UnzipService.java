package com.obrora;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipService extends IntentService {
    private String TAG = "UnzipService";
    private String outputDirectory;

    public UnzipService() {
        super("UnzipService");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Kept in a field because onHandleIntent reads it later, and each start command overwrites
        // it.
        outputDirectory = intent.getStringExtra("outputDirectory");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InputStream inputStream = getAssets().open("aa.zip");
            File file = new File(outputDirectory);
            if (!file.exists()) {
                file.mkdirs();
            }
            File baseDir = file;
            ZipInputStream zin = new ZipInputStream(inputStream);
            ZipEntry ze = zin.getNextEntry();
            // 读出Zip包中的内容
            byte[] buffer = new byte[8 * 1024];
            int len;
            while (ze != null) {
                File target = new File(outputDirectory + File.separator + ze.getName());
                // Entries whose canonical path falls outside the output directory, such as names
                // containing "../", are skipped without writing anything, and the stream moves on
                // to the next entry.
                if (!isInsideDirectory(baseDir, target)) {
                    ze = zin.getNextEntry();
                    continue;
                }
                if (!ze.isDirectory()) {
                    // ze.getName()会返回 script/start.script这样的，
                    // 是为了返回实体的File
                    file = target;
                    file.createNewFile();
                    // 实体的File
                    FileOutputStream fout = new FileOutputStream(file);
                    // read returns -1 at the end of the current entry, which ends this copy
                    // without closing the zip stream.
                    while ((len = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                } else {
                    file = target;
                    file.mkdir();
                }
                ze = zin.getNextEntry();

            }
            // 关闭流
            zin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops a sibling such as "/data/out2" from matching the base
        // "/data/out" by prefix alone.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
