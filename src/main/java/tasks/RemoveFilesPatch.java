/*
 * Parses a [REMOVE_FILES] block into a list of relative paths, then deletes those paths from the
 * decoded APK tree. apply() fills targetFiles from the lines after TARGET:, and canApply() rejects
 * an empty list. resolveOutputPath() joins each path to the decode root, skips any that resolve
 * outside it, removes the rest through the environment's file operations, and returns null.
 */
package tasks;

import android.app.Activity;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import app.environment.PatchEnvironment;
import files.FileOperations;
import app.patch.LineReader;
import app.patch.PatchTask;

/**
 * ファイルの削除
 * 解凍中のapkからファイルを削除する
 */
//[REMOVE_FILES]
//TARGET:
//res/drawable-xxhdpi
//[/REMOVE_FILES]
public class RemoveFilesPatch extends PatchTask {

    public final List<String> targetFiles = new ArrayList<>();

    @Override
    public boolean canApply(IPatchContext context) {
        if (targetFiles.isEmpty()) {
            context.error(R.string.patch_error_no_target_file);
            return false;
        }
        return true;
    }

    @Override
    public String resolveOutputPath(Activity activity, PatchEnvironment environment, ZipFile apkFile, IPatchContext context) {

        String rootPath = environment.getDecodeRootPath();
        FileOperations io = environment.fileSystem();

        for (int i = 0; i < targetFiles.size(); i++) {
            // With root "/work/out" and entry "res/drawable-xxhdpi", this gives
            // "/work/out/res/drawable-xxhdpi".
            String filePath = rootPath + "/" + targetFiles.get(i);

            // Entries such as "../x" canonicalise outside the root and are skipped silently.
            if (!isInsideRoot(rootPath, filePath)) {
                continue;
            }

            // The split gives directory "/work/out/res" and name "drawable-xxhdpi".
            int fileNameBoundIndex = filePath.lastIndexOf('/');
            String targetPath = filePath.substring(0, fileNameBoundIndex);
            String targetFileName = filePath.substring(fileNameBoundIndex + 1);

            if (new File(filePath).exists()) {
                io.remove(targetPath, targetFileName, false);
            } else {
                io.remove(targetPath, targetFileName, true);
            }
        }
        return null;
    }

    private static boolean isInsideRoot(String rootPath, String filePath) {
        try {
            String root = new File(rootPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator stops "/work/out2" from passing as inside "/work/out". The
            // root itself also fails, because its canonical form lacks that separator.
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalised counts as outside, so it is skipped.
            return false;
        }
    }

    @Override
    public boolean isEnabled() {
        // The task is enabled only when at least one target passes isSmaliPath().
        for (String name : targetFiles) {
            if (super.isSmaliPath(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void apply(LineReader reader, IPatchContext context) throws IOException {
        order = reader.getOrder();
        String line = reader.readLine();

        outer:
        while (line != null) {
            line = line.trim();

            if ("[/REMOVE_FILES]".equals(line)) {
                break;
            }

            else if (parseName(line, reader)) {
                line = reader.readLine();
                continue;
            }

            else if ("TARGET:".equals(line)) {
                // Collects the trimmed lines until a line starts with "[" or input ends, then
                // hands that line to the outer loop without the shared read.
                while (true) {
                    line = reader.readLine();
                    // 読み込んだ行は外側のループで改めて処理する
                    if (line == null) {
                        continue outer;
                    }
                    line = line.trim();

                    if (line.startsWith("[")) {
                        continue outer;
                    }

                    // Blank lines are ignored. Duplicate entries are kept.
                    if (!"".equals(line)) {
                        targetFiles.add(line);
                    }
                }
            }

            else {
                context.error(R.string.patch_error_cannot_parse, reader.getOrder(), line);
            }

            line = reader.readLine();
        }
    }
}
