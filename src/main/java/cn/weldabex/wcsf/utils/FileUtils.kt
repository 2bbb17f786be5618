/*
 * Resolves the app's working directories on external storage and classifies files by their name
 * extension. homeDirectory is a folder named hbsc in the external storage root, and the document
 * and media folders sit inside it. Every getter calls forceMkdir on each access, so reading one
 * creates the whole chain or throws IOException. The is* checks match names against case-sensitive
 * regexes, so "PHOTO.JPG" is not an image. The File overloads reject null and directories, and the
 * String overloads reject empty names.
 */
package cn.weldabex.wcsf.utils

import android.os.Environment
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import org.apache.commons.lang3.StringUtils

object FileUtils {
    /**
     * Recomputed on every access, not cached. forceMkdir throws IOException when the directory
     * cannot be made or a plain file already has that name.
     */
    val homeDirectory: File
        @Throws(IOException::class)
        get() {
            val file = File(Environment.getExternalStorageDirectory(), "hbsc")
            org.apache.commons.io.FileUtils.forceMkdir(file)
            return file
        }

    val documentDirectory: File
        @Throws(IOException::class)
        get() {
            val file = File(homeDirectory, "document")
            org.apache.commons.io.FileUtils.forceMkdir(file)
            return file
        }

    @JvmStatic
    fun mediaDirectory(): File {
        val file = File(homeDirectory, "media")
        org.apache.commons.io.FileUtils.forceMkdir(file)
        return file
    }

    val mediaDirectory: File
        get() {
            val file = File(homeDirectory, "media")
            org.apache.commons.io.FileUtils.forceMkdir(file)
            return file
        }

    /**
     * Null is a no-op. Any exception from close is printed and swallowed, so the caller never
     * learns that closing failed.
     */
    fun close(closeable: Closeable?) {
        if (closeable != null)
            try {
                closeable.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    fun isValidFile(file: File?): Boolean {
        // Combines the image, video, Word, Excel, PowerPoint, text and archive patterns, but not
        // audio or PDF, so "a.mp3" returns false. At least one character must come before the dot,
        // so ".txt" fails while "a.b.txt" passes.
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.(((xlsx?)|(docx?)|(pptx?))|((jpe?g)|(png)|(gif))|((mp4)|(wmv)|(avi))|(txt)|((rar)|(zip)))$").matcher(file.name).find()
    }

    fun isImage(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.((jpe?g)|(png)|(gif))$").matcher(file.name).find()
    }

    fun isVideo(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.((mp4)|(wmv)|(avi))$").matcher(file.name).find()
    }

    fun isAudio(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.((amr)|(mp3)|(aac)|(ogg))$").matcher(file.name).find()
    }

    fun isExcel(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.xlsx?$").matcher(file.name).find()
    }

    fun isWord(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.docx?$").matcher(file.name).find()
    }

    fun isPowerPoint(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.pptx?$").matcher(file.name).find()
    }

    fun isText(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.txt$").matcher(file.name).find()
    }

    fun isRarOrZip(file: File?): Boolean {
        return file != null && !file.isDirectory && Pattern.compile("^.+\\.((rar)|(zip))$").matcher(file.name).find()
    }

    /**
     * The String overloads take a non-null name and skip the directory check. isPdf exists only in
     * this form.
     */
    fun isImage(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.((jpe?g)|(png)|(gif))$").matcher(name).find()
    }

    fun isVideo(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.((mp4)|(wmv)|(avi))$").matcher(name).find()
    }

    fun isPdf(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.pdf$").matcher(name).find()
    }

    fun isAudio(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.((amr)|(mp3)|(aac)|(ogg))$").matcher(name).find()
    }

    fun isExcel(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.xlsx?$").matcher(name).find()
    }

    fun isWord(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.docx?$").matcher(name).find()
    }

    fun isPowerPoint(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.pptx?$").matcher(name).find()
    }

    fun isText(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.txt$").matcher(name).find()
    }

    fun isRarOrZip(name: String): Boolean {
        return if (StringUtils.isEmpty(name)) false else Pattern.compile("^.+\\.((rar)|(zip))$").matcher(name).find()
    }

    fun getSuffix(file: File): String? {
        return getSuffix(file.name)
    }

    /**
     * The result keeps the dot and only the last extension: "a.tar.gz" gives ".gz". A dot in a
     * directory part yields the rest of the path, so "dir.v2/file" gives ".v2/file".
     */
    fun getSuffix(path: String): String? {
        var suffix: String? = null
        try {
            // yields null when the path has no '.'
            suffix = path.substring(path.lastIndexOf('.'))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return suffix
    }
}
