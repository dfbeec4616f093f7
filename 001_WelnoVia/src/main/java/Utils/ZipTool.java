/*
 * Unpacks zip archives into a directory, packs a list of files into one zip, and rewrites or reads
 * jars to add, drop or extract entries. Every unpacking method passes each entry name through
 * checkEntryInside before it opens an output file. addEntries and removeEntries follow the same
 * swap: write the kept and new entries into a sibling file named with a .tmp suffix, close it,
 * delete the original jar, then rename the temporary file into its place. Zip reports each packed
 * file to an optional ProgressPane.
 */
package Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipTool {

    /**
     * Chunk size for the buffered streams and for the read arrays in the streaming copy loops.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Resolves baseDir and baseDir/entryName to canonical paths, which folds away '..' segments
     * and follows links, and throws unless the result is the base itself or lies below it. The
     * prefix always ends in a separator, so a base of /out does not accept /outside/x. Example:
     * base /out with entry ../etc/x resolves to /etc/x, fails startsWith("/out/") and is rejected.
     */
    private static void checkEntryInside(File baseDir, String entryName) throws IOException {
        File base = baseDir.getCanonicalFile();
        String basePath = base.getPath();
        String target = new File(base, entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.equals(basePath) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Streams the archive once, in stored order, and writes each entry to the string destDir +
     * entry name, so destDir is expected to end with a separator. mkdir creates only the last
     * level of destDir. No directories are created for entries, so an entry whose parent folder is
     * missing makes FileOutputStream throw.
     */
    static void UnZip1(String fn, String destDir) throws Exception {
        File f = new File(destDir);
        if (!f.exists()) {
            f.mkdir();
        }

        BufferedOutputStream dest = null;
        FileInputStream fis = new FileInputStream(fn);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry;

        // getNextEntry positions zis at the next entry's data; read then returns -1 at the end of
        // that entry, not at the end of the archive.
        try {
            while ((entry = zis.getNextEntry()) != null) {
                System.out.println("Extracting: " + entry.getName());
                int count;
                byte data[] = new byte[BUFFER_SIZE];
                // write the files to the disk
                checkEntryInside(f, entry.getName());
                // Each entry gets its own output stream, closed once its bytes are copied, while zis
                // stays open across all entries until the loop ends.
                FileOutputStream fos = new FileOutputStream(destDir + entry.getName());
                dest = new BufferedOutputStream(fos,
                                                BUFFER_SIZE);
                while ((count = zis.read(data, 0, BUFFER_SIZE)) !=
                       -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
        } finally {
            zis.close();
        }

    }

    /**
     * Walks the archive's entry list through ZipFile instead of streaming it, and joins destDir
     * and each name with the file separator. Like UnZip1, it creates no directories for entries. Each
     * entry's input and output streams are closed before the next entry is handled.
     */
    public static void UnZip2(String fn, String destDir) throws Exception {
        BufferedOutputStream dest = null;
        BufferedInputStream is = null;
        ZipEntry entry;

        System.out.println("Unziping " + fn + " --> " + destDir);
        ZipFile zipfile = new ZipFile(fn);
        Enumeration e = zipfile.entries();
        while (e.hasMoreElements()) {
            entry = (ZipEntry) e.nextElement();
            System.out.println("Extracting: " + entry.getName());
            checkEntryInside(new File(destDir), entry.getName());
            is = new BufferedInputStream(zipfile.getInputStream(entry));
            int count;
            byte data[] = new byte[BUFFER_SIZE];
            FileOutputStream fos = new FileOutputStream(destDir + File.separator + entry.getName());
            dest = new BufferedOutputStream(fos,
                                            BUFFER_SIZE);
            while ((count = is.read(data, 0, BUFFER_SIZE)) !=
                   -1) {
                dest.write(data, 0, count);
            }
            dest.flush();
            dest.close();
            is.close();
        }
        zipfile.close();

    }

    /**
     * Writes each file in zipfiles as one entry of a new archive at zipFn, named by its bare file
     * name, or by its full canonical path when savepath is true. Progress after file i is i /
     * length, so for 4 files it reports 0, 0.25, 0.5 and 0.75. Two inputs with the same name and
     * savepath false give duplicate entry names, which ZipOutputStream rejects with an exception.
     */
    public static void Zip(String zipFn, File[] zipfiles, boolean savepath, ProgressPane progress) throws Exception {
        BufferedInputStream origin = null;
        FileOutputStream dest = new FileOutputStream(zipFn);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        // One buffer serves every file; only the first count bytes of each read are written out.
        byte data[] = new byte[BUFFER_SIZE];
        for (int i = 0; i < zipfiles.length; i++) {
            System.out.println("Adding: " + zipfiles[i].getCanonicalPath());
            FileInputStream fi = new FileInputStream(zipfiles[i]);
            origin = new BufferedInputStream(fi, BUFFER_SIZE);
            String entryname = zipfiles[i].getName();
            if (savepath) {
                entryname = zipfiles[i].getCanonicalPath();
            }
            ZipEntry entry = new ZipEntry(entryname);
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0,
                                        BUFFER_SIZE)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();

            if (progress != null) {
                progress.SetProgress((float) i / (float) zipfiles.length,
                                     "Packed " + entryname);
            }
        }
        // Closing the zip stream finishes the last entry and writes the central directory, without
        // which the archive cannot be read.
        out.close();
    }

    /**
     * Builds jarFile.tmp holding every existing entry followed by one entry per file in
     * entryFiles, then swaps it in for jarFile. A missing jarFile is accepted: the copy step is
     * skipped and the result holds only the new files. Each new file is read whole into memory, so
     * its length must fit an int. New entries are named by bare file name, so a name already in
     * the jar makes putNextEntry throw. Returns the created entries in entryFiles order.
     */
    public static JarEntry[] addEntries(File jarFile, File[] entryFiles)
            throws IOException {
        // write into a temporary jar next to the original
        File tempFile = new File(jarFile.getAbsolutePath() +
                                 ".tmp");
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(tempFile));
        // copy all current entries from old jar file into free JOS & close old one
        if (jarFile.exists()) {
            JarFile aJarFile = new JarFile(jarFile);
            Enumeration enumeration = aJarFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                InputStream is = aJarFile.getInputStream(entry);
                // The old entry object is reused, so its name and stored fields carry over, but
                // not its compressed size, which the new compression sets; its bytes are then
                // copied one at a time, with a flush after each.
                entry.setCompressedSize(-1);
                jos.putNextEntry(entry);
                int buf;
                for (buf = -1; (buf = is.read()) != -1; ) {
                    jos.write(buf);
                    jos.flush();
                }
                jos.closeEntry();
            }
            aJarFile.close();
        }

        // copy the new content (read files into array, add entries to jos)
        JarEntry[] jarEntries = new JarEntry[entryFiles.length];
        try {
            for (int i = 0; i < entryFiles.length; ++i) {
                long length = entryFiles[i].length();
                byte[] array = new byte[(int) length];
                DataInputStream dis = new DataInputStream(new FileInputStream(
                        entryFiles[i]));
                dis.readFully(array, 0, (int) length);
                dis.close();
                jarEntries[i] = new JarEntry(entryFiles[i].getName());
                jos.putNextEntry(jarEntries[i]);
                jos.write(array, 0, (int) length);
            }
        } catch (IOException ex) {
            // a refused entry leaves the jar as it was
            jos.close();
            tempFile.delete();
            throw ex;
        }
        jos.close();
        // delete old jar, rename temp jar to name of old one
        jarFile.delete();
        if (!tempFile.renameTo(jarFile)) {
            throw new IOException("could not rename tmp jarfile");
        }
        // return array of the added entries
        return jarEntries;
    }

    /**
     * Rewrites jarFile keeping only entries whose names are not in jarEntries, through the same
     * .tmp-then-rename swap as addEntries. Names must match exactly, including the trailing slash
     * of directory entries. The caller's array is sorted in place because binarySearch needs
     * sorted input. If jarFile does not exist, an empty jar is written at its path.
     */
    public static void removeEntries(File jarFile, String[] jarEntries)
            throws IOException {
        // sort jar entries in array for the binary search below
        Arrays.sort(jarEntries);

        File tempFile = new File(jarFile.getAbsolutePath() +
                                 ".tmp");
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(tempFile));
        // copy all current entries from old jar file into free JOS & close old one
        if (jarFile.exists()) {
            JarFile aJarFile = new JarFile(jarFile);
            Enumeration enumeration = aJarFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                // A negative result means the name is not in the removal list, so the entry is
                // copied over.
                if (Arrays.binarySearch(jarEntries, entry.getName()) < 0) {
                    InputStream is = aJarFile.getInputStream(entry);
                    entry.setCompressedSize(-1);
                    jos.putNextEntry(entry);
                    int buf;
                    for (buf = -1; (buf = is.read()) != -1; ) {
                        jos.write(buf);
                        jos.flush();
                    }
                    jos.closeEntry();
                }
            }
            aJarFile.close();
        }
        jos.close();
        // delete old jar, rename temp jar to name of old one
        jarFile.delete();
        if (!tempFile.renameTo(jarFile)) {
            throw new IOException("could not rename tmp jarfile");
        }
    }

    /**
     * Turns every '/' into a backslash, then every backslash into the platform separator, so both
     * styles end up as File.separatorChar. Example: a/b\c becomes a\b\c after the first step, and
     * a/b/c where the separator is '/'.
     */
    public static String convertFileSeparators(String fileName) {

        fileName = fileName.replace('/', '\\');
        fileName = fileName.replace('\\', File.separatorChar);
        return fileName;
    }

    /**
     * Writes only the named entries of jarFile below targetDir, rebuilding their directory paths
     * from the entry names. The name META-INF/ is skipped. Every other name must exist in the jar,
     * otherwise getEntry returns null and entry.getName() throws NullPointerException. Directory
     * entries become directories, and file entries get their parent directories created first.
     */
    public static void extractFromJar(File jarFile,
                                      File targetDir, String[] jarEntries) throws IOException {

        ZipEntry entry = null;
        InputStream in = null;
        BufferedInputStream br = null;
        FileOutputStream fos = null;
        BufferedOutputStream bw = null;

        // foreach entry, process entry depending on dir | file
        String path = targetDir.getAbsolutePath() + File.separator;
        JarFile jar = new JarFile(jarFile);

        try {
            for (int i = 0; i < jarEntries.length; i++) {
                if (!jarEntries[i].equals("META-INF/")) {
                    entry = jar.getEntry(jarEntries[i]);
                    // The containment check uses the same converted name that builds entryFile and
                    // runs before any directory or file is created.
                    checkEntryInside(targetDir, convertFileSeparators(entry.getName()));
                    File entryFile = new File(path + convertFileSeparators(entry.
                            getName()));
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();

                    }
                    else {
                        // if entry is a file
                        entryFile.getParentFile().mkdirs();
                        in = jar.getInputStream(entry);
                        br = new BufferedInputStream(in);
                        // Any file of that name is overwritten.
                        fos = new FileOutputStream(entryFile);
                        bw = new BufferedOutputStream(fos);
                        int buf = -1;
                        byte[] bytes = new byte[BUFFER_SIZE];
                        while ( (buf = br.read(bytes)) != -1) {
                            bw.write(bytes, 0, buf);
                            bw.flush();
                        }
                        fos.close();
                        br.close();
                        bw.close();
                    }
                }
            }
        } finally {
            jar.close();
        }
    }

    /**
     * Extracts one named entry from an archive in the working directory into the working directory
     * and prints any exception.
     */
    public static void main(String[] argv) {
        try {
            String[] entries = {
                    "Image1.jpg"};
            extractFromJar(new File("job_1083133143771.zip"), new File("."),
                           entries);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
