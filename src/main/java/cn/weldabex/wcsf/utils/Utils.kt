/*
 * Helpers for files and URIs: turning URIs the user picked into filesystem paths, building URIs
 * other apps can open, launching viewer, installer and messaging screens, and fetching an app
 * update. getContentPath dispatches on the URI's authority and ends in getPath or getDataColumn,
 * which read the media _data column. Both openFile overloads and install go through createUri and
 * grant read access on the intent, so receiving apps can read FileProvider URIs on Android N and
 * above. download and install share the fixed path wcsf/wcsf.apk in public external storage:
 * download only enqueues the transfer, and install opens whatever file is at that path.
 */
package cn.weldabex.wcsf.utils

import android.app.DownloadManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.widget.Toast
import cn.weldabex.wcsf.R
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.regex.Pattern
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.StringUtils

object Utils {


    /**
     * Takes the text after the last slash and URL-decodes it, so ".../docs/a%20b.pdf" gives
     * financialSystem/a b.pdf; only the directory is created, not the file. Without a slash the
     * whole string is used (lastIndexOf gives -1, plus 1 is 0), and a query string stays in the
     * name.
     */
    fun createFileFromUrl(url: String): File? {
        try {
            val root = File(Environment.getExternalStorageDirectory(), "financialSystem")
            FileUtils.forceMkdir(root)
            val fileName = url.substring(url.lastIndexOf("/") + 1)
            val decode = URLDecoder.decode(fileName, "UTF-8")
            return File(root,decode)

        } catch (e: Exception) {
            // A failing mkdir or decode is swallowed here and reported to the caller as null.
            e.printStackTrace()
            return null
        }
    }
    /**
     * 获取内容路径
     * @param context
     * @param uri
     * @return
     */
    @JvmStatic
    fun getContentPath(context: Context, uri: Uri) :String?{
        var path: String? = null
        // Document URIs come from the system picker; their meaning depends on which provider's
        // authority issued them, so each branch decodes the id differently.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (StringUtils.equals("com.android.externalstorage.documents", uri.authority)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Splits the document id at colons, dropping trailing empty pieces:
                // "primary:Download/a.txt" gives ["primary", "Download/a.txt"], and the second
                // part is joined under the external storage root. Ids of other volumes leave path
                // null.
                val divide = docId.split(":").dropLastWhile({ it.isEmpty() }).toTypedArray()
                val divideType = divide[0]
                if ("primary".equals(divideType, ignoreCase = true)) {
                    path = Environment.getExternalStorageDirectory().toString() + "/" + divide[1]
                }
            } else if (StringUtils.equals("com.android.providers.media.documents", uri.authority)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val divide = docId.split(":").dropLastWhile({ it.isEmpty() }).toTypedArray()
                val divideType = divide[0]
                var selectedUri: Uri? = null
                // An id such as "image:42" selects the Images table and queries the row with _id
                // 42; unknown types fall back to the general Files table.
                if ("image" == divideType) {
                    selectedUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == divideType) {
                    selectedUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == divideType) {
                    selectedUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                } else {
                    selectedUri = MediaStore.Files.getContentUri("external")
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(divide[1])
                path = getDataColumn(context, selectedUri, selection, selectionArgs)
            } else if (StringUtils.equals("com.android.providers.downloads.documents", uri.authority)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // 新系统的 id 可能是 "raw:" 加路径，或 "msf:" 加媒体库 id
                if (docId.startsWith("raw:")) {
                    // The part after "raw:" is already a filesystem path and is returned as is.
                    path = docId.substring(4)
                } else if (docId.startsWith("msf:")) {
                    path = getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", arrayOf(docId.substring(4)))
                } else {
                    // Other ids are taken as numeric download ids and appended to the public
                    // downloads URI; a non-numeric id makes toLong throw out of this method.
                    val downloadUri = Uri.parse("content://downloads/public_downloads")
                    val selectedUri = ContentUris.withAppendedId(downloadUri, docId.toLong())
                    path = getDataColumn(context, selectedUri)
                }
            } else {
                // Documents from any other provider are resolved by querying the URI itself.
                path = getPath(context, uri)
            }
        } else if (StringUtils.equalsIgnoreCase("file", uri.scheme)) {
            // The scheme check ignores case, and the URI's path part is returned without a lookup.
            path = uri.path
        } else {
            path = getPath(context, uri)
        }

        return path
    }

    @JvmStatic
    fun getDataColumn(context: Context, uri: Uri?, selection: String? = null, selectionArgs: Array<String>? = null): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)
        var path: String? = null
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                path = cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return path
    }


    fun getPath(context: Context, uri: Uri, selection: String? = null, selectionArgs: Array<String>? = null): String? {
        var path: String? = null
        // Google Photos
        if (StringUtils.equals("com.google.android.apps.photos.content", uri.authority)) {
            val lastPathSegment = uri.lastPathSegment
            if (lastPathSegment != null) {
                path = lastPathSegment
            }
        } else {
            path = getDataColumn(context, uri, selection, selectionArgs)
        }
        return path
    }

    @JvmStatic
    fun createUri(context: Context, file: File): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "cn.weldabex.wcsf.fileprovider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    fun openFile(context: Context, file: File?):Unit{
        // Null and missing files return silently, so the caller gets no sign that nothing opened.
        if (file == null) return
        if(!file.exists()){
            return
        }
        val name=file.name
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val uri= createUri(context, file)
        // The first matching test wins, and unmatched names fall back to text/plain. Two-argument
        // Kotlin calls resolve to this overload rather than the defaulted one below, so video and
        // archive names opened that way are also sent as text/plain.
        intent.setDataAndType(uri, when {
            isImage(name) -> "image/*"
            isWord(name) -> "application/msword"
            isExcel(name)->"application/vnd.ms-excel"
            isPowerPoint(name)->"application/vnd.ms-powerpoint"
            isPdf(name)->"application/pdf"
            else->"text/plain"
        })
        // Assigning flags replaces all earlier flags, so NEW_TASK is set before the read grant is
        // added; NEW_TASK lets a non-Activity context start the viewer.
        intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    @Throws(IOException::class)
    fun download(context: Context,url: String) {
        // On O and above, if this app may not install packages yet, the user is sent to that
        // settings screen and nothing is downloaded; the caller has to run download again after
        // the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            Toast.makeText(context, "您当前是8.0系统，需要手动设置\"允许安装未知应用\"", Toast.LENGTH_LONG).show()

            // 注意这个是8.0新API
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        }
        val wcsfFile: File = File(Environment.getExternalStoragePublicDirectory("wcsf"), "wcsf.apk")
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Creates the folder and removes any earlier APK so the new download lands at the exact
        // name install opens.
        FileUtils.forceMkdirParent(wcsfFile)
        if (wcsfFile.exists()) {
            FileUtils.forceDelete(wcsfFile)
        }
        val request = DownloadManager.Request(Uri.parse(url))
        // 默认下载目录
        request.setDestinationInExternalPublicDir("wcsf", "wcsf.apk")
        request.allowScanningByMediaScanner()
        request.setTitle(context.resources.getString(R.string.app_name) + "程序更新")
        request.setDescription("下载到:" + wcsfFile.parentFile.absolutePath)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        // enqueue returns at once and the transfer runs in the background; the returned id is not
        // kept, so completion must be detected elsewhere before install is called.
        manager.enqueue(request)
    }

    fun install(context: Context){
        // Opens the same fixed path download writes to, without checking that the file exists or
        // is complete.
        val wcsfFile: File = File(Environment.getExternalStoragePublicDirectory("wcsf"), "wcsf.apk")
        val intent=Intent(Intent.ACTION_VIEW)
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setDataAndType(createUri(context,wcsfFile),"application/vnd.android.package-archive")
        context.startActivity(intent)
    }
    fun openFile(context: Context, file: File?, extension:String?=null):Unit{
        if (file == null) return
        if(!file.exists()){
            return
        }
        val name=file.name
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val uri= createUri(context, file)
        var typeExtension:String?=null
        // A blank or null extension means guessing from the name, with video and rar or zip added
        // to the first overload's list; anything else is used verbatim as the MIME type, so
        // callers pass a type such as "application/pdf", not ".pdf".
        if(StringUtils.isBlank(extension)) {
            typeExtension = when {
                isImage(name) -> "image/*"
                isWord(name) -> "application/msword"
                isExcel(name) -> "application/vnd.ms-excel"
                isPowerPoint(name) -> "application/vnd.ms-powerpoint"
                isVideo(name) -> "video/*"
                isRarOrZip(name)->"application/x-gzip"
                isPdf(name) -> "application/pdf"
                else -> "text/plain"
            }
        }else{
            typeExtension=extension
        }
        intent.setDataAndType(uri, typeExtension)
        intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
    fun isImage(name: String): Boolean {
        if (StringUtils.isEmpty(name)) {
            return false
        }
        // Each name test requires at least one character before the dot and is case-sensitive:
        // "a.jpeg" matches, "A.JPG" and ".png" do not. With ^ and $ in the pattern, find must
        // match the whole name.
        val typePattern = "^.+\\.((jpe?g)|(png)|(gif))$"
        val imagePattern = Pattern.compile(typePattern)
        val matcher = imagePattern.matcher(name)
        return matcher.find()
    }

    fun isVideo(name: String): Boolean {
        if (StringUtils.isEmpty(name)) {
            return false
        }
        val typePattern = "^.+\\.((mp4)|(wmv)|(avi))$"
        val pattern = Pattern.compile(typePattern)
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun isPdf(name: String):Boolean{
        if (StringUtils.isEmpty(name)) {
            return false
        }
        val pattern = Pattern.compile("^.+\\.pdf$")
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun isAudio(name: String): Boolean {
        if (StringUtils.isEmpty(name)) {
            return false
        }
        val typePattern = "^.+\\.((amr)|(mp3)|(aac)|(ogg))$"
        val pattern = Pattern.compile(typePattern)
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun isExcel(name:String):Boolean{
        if (StringUtils.isEmpty(name)) {
            return false
        }
        // The optional x accepts both xls and xlsx; the Word and PowerPoint tests below work the
        // same way.
        val pattern = Pattern.compile("^.+\\.xlsx?$")
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun isWord(name:String):Boolean{
        if (StringUtils.isEmpty(name)) {
            return false
        }
        val pattern = Pattern.compile("^.+\\.docx?$")
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun isPowerPoint(name:String):Boolean{
        if (StringUtils.isEmpty(name)) {
            return false
        }
        val pattern = Pattern.compile("^.+\\.pptx?$")
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun isText(name:String):Boolean{
        if (StringUtils.isEmpty(name)) {
            return false
        }
        val pattern = Pattern.compile("^.+\\.txt$")
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun isRarOrZip(name: String):Boolean{
        if (StringUtils.isEmpty(name)) {
            return false
        }
        val pattern = Pattern.compile("^.+\\.((rar)|(zip))$")
        val matcher = pattern.matcher(name)
        return matcher.find()
    }

    fun getSuffix(file: File):String?{
        return getSuffix(file.name)
    }

    fun getSuffix(path:String):String?{
        var suffix:String?=null
        try {
            // Returns text from the last dot on, dot included: "a.tar.gz" gives ".gz". With no
            // dot, lastIndexOf gives -1, substring throws, and null is returned.
            suffix = path.substring(path.lastIndexOf('.'))
        }catch (e:Exception){
            e.printStackTrace()
        }
        return suffix
    }


    fun dp2px(context: Context, dpValue: Number): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values half up: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (dpValue.toFloat() * scale + 0.5f).toInt()
    }

    fun sendSMS(context: Context,telephone:String){
        // 跳转到系统的发送短信界面同时指定联系人
        val intentMMS = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$telephone"))
        intentMMS.flags=Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intentMMS)
    }

    fun encodeUri(uri:String):String{
        return Uri.encode(uri, ":/-![].,%?&=")
    }
}
