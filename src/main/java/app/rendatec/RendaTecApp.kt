package app.rendatec

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import androidx.startup.AppInitializer
import androidx.startup.Initializer
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage

/**
 * The Application: holds the one Supabase client and starts what the app needs before its first
 * screen, receiver or widget runs: the default FirebaseApp, the initializers that hand the Supabase
 * session store, Auth and Storage their context (androidx.startup runs them on a device; running them
 * again is a no-op), and WorkManager (which Glance runs on) initialised on demand through
 * [Configuration.Provider].
 *
 * The backend's address is one setting, the system property `rendatec.supabase.url`; it defaults to
 * the local stand-in of stubs/supabase on this machine.
 */
class RendaTecApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Named as the libraries' manifests name them for androidx.startup (Supabase's are not public).
        val startup = AppInitializer.getInstance(this)
        listOf(
            "com.russhwolf.settings.SettingsInitializer",
            "io.github.jan.supabase.auth.SupabaseInitializer",
            "io.github.jan.supabase.storage.SupabaseInitializer",
        ).forEach { @Suppress("UNCHECKED_CAST") startup.initializeComponent(Class.forName(it) as Class<out Initializer<Any>>) }
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(
                this,
                FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setProjectId("rendatec")
                    .setApiKey("local")
                    .build()
            )
        }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        const val SUPABASE_URL_SETTING = "rendatec.supabase.url"
        private const val DEFAULT_SUPABASE_URL = "http://127.0.0.1:54321"
        private const val SUPABASE_ANON_KEY = "local-anon-key"

        /** Created on first use, so receivers and widgets can reach it too. */
        val supabaseClient: SupabaseClient by lazy {
            createSupabaseClient(System.getProperty(SUPABASE_URL_SETTING, DEFAULT_SUPABASE_URL), SUPABASE_ANON_KEY) {
                install(Auth) {
                    scheme = "rendatec"
                    host = "reset-password"
                }
                install(Postgrest)
                install(Storage)
            }
        }
    }
}
