/*
 * Extracts a zip archive entry by entry under a destination folder, refusing any entry whose
 * canonical path leaves it. Folder entries become directories; file entries get their parent
 * folders made and their bytes copied from the shared ZipInputStream, which stops at each entry's
 * end. Both streams are closed in finally blocks, so a refused entry or failed copy still releases
 * them.
 */
package base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class Unzip
{
    /**
     * Extracts every entry of zipFile, folders too, under destDir
     */
    public static void unzipFile(String zipFile, String destDir) throws Exception
    {
        // an entry must stay under destDir
        String destPath = new File(destDir).getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try
        {
            ZipEntry entry;
            while((entry = zip.getNextEntry()) != null)
            {
                File file = new File(destDir, entry.getName());
                // Because destPath ends in a separator, /tmp/dest2/x does not pass as inside
                // /tmp/dest, and "../x" resolves outside and throws.
                if(!file.getCanonicalPath().startsWith(destPath))
                    throw new Exception("Zip entry outside of " + destDir + ": " + entry.getName());
                if(entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // A file entry may arrive without entries for its folders.
                file.getParentFile().mkdirs();
                FileOutputStream output = new FileOutputStream(file);
                try
                {
                    IOUtils.copy(zip, output);
                }
                finally
                {
                    output.close();
                }
            }
        }
        finally
        {
            zip.close();
        }
    }
}
