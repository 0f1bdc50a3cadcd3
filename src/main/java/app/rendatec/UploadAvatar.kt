/*
 * Copies a picked image from its content URI into the "avatars" storage bucket, then saves its
 * public URL on the user's profile row, reporting progress and errors through the caller's
 * setters.
 */
package app.rendatec

import android.content.Context
import android.net.Uri

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.storage.storage

internal suspend fun uploadAvatar(
    context: Context,
    uri: Uri,
    userId: String,
    setIsUploadingAvatar: (Boolean) -> Unit,
    setAvatarUrl: (String?) -> Unit,
    setAvatarError: (String?) -> Unit,
    setShowPhotoOptions: (Boolean) -> Unit
) {
    // This runs before any I/O, and the flag is lowered at the end whether the upload succeeded or
    // failed.
    setIsUploadingAvatar(true)
    setAvatarError(null)
    setShowPhotoOptions(false)

    try {
        val inputStream = context.contentResolver.openInputStream(uri)
        // A null stream becomes an exception, so it reaches the catch below.
        val bytes = inputStream?.use { it.readBytes() } ?: throw Exception(context.getString(R.string.profile_avatar_read_error))

        val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
        // For example, "image/jpeg" gives "jpg" and "image/png" gives "png".
        val ext = mimeType.substringAfter("/").lowercase().replace("jpeg", "jpg")
        val fileName = "$userId/avatar.$ext"

        // Remove any earlier avatar of the user, whatever its extension; failures are ignored.
        val allExts = listOf("jpg", "jpeg", "png", "webp", "gif", "heic")
        // These deletes run before the upload, so they never remove the new file.
        allExts.forEach { e ->
            try {
                RendaTecApp.supabaseClient.storage.from("avatars")
                    .delete("$userId/avatar.$e")
            } catch (ignored: Exception) {
            }
        }

        RendaTecApp.supabaseClient.storage.from("avatars").upload(fileName, bytes) {
            upsert = true
        }

        val publicUrl = RendaTecApp.supabaseClient.storage.from("avatars")
            .publicUrl(fileName)

        RendaTecApp.supabaseClient.from("profiles").upsert(
            mapOf("id" to userId, "avatar_url" to publicUrl, "updated_at" to "now()")
        )

        setAvatarUrl(publicUrl)
    } catch (e: Exception) {
        // setAvatarUrl is not called on failure, so the caller keeps its current URL.
        setAvatarError(context.getString(R.string.profile_avatar_upload_error, e.message ?: ""))
    }

    setIsUploadingAvatar(false)
}
