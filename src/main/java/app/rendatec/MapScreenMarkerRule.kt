package app.rendatec

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import android.graphics.Color as AndroidColor

// ── Asset map ─────────────────────────────────────────────────────────────────

private const val ASSET_DIR = "Halal Logo"

val CERT_BODY_SOURCES: Map<String, String> = mapOf(
    "JAKIM"        to "JAKIM.png",
    "MUIS"         to "MUIS.png",
    "CICOT"        to "CICOT.png",
    "JHF"          to "JHF.png",
    "KMF"          to "KMF.png",
    "HMC"          to "HMC.png",
    "KHEU BRUNEI"  to "KHEU_BRUNEI.png",
)

// ── Asset loader (no Coil) ────────────────────────────────────────────────────

/**
 * Loads a Bitmap directly from the *assets* folder using AssetManager.
 * Returns null if the asset cannot be opened or decoded.
 */
private fun loadFromAssets(context: Context, filename: String, label: String): Bitmap? {
    return try {
        // BitmapFactory returns null without throwing when it cannot decode a format. Such a key
        // is then silently missing from the loaded map, and no log line is written.
        context.assets.open("$ASSET_DIR/$filename").use { stream ->
            BitmapFactory.decodeStream(stream)
        }
    } catch (e: Exception) {
        Log.e("RendaTec", "Failed to load asset $ASSET_DIR/$filename ($label): ${e.message}")
        null
    }
}

/**
 * Loads all cert-body assets concurrently via async, keyed by cert-body string.
 */
suspend fun loadRawBitmaps(context: Context): Map<String, Bitmap> = coroutineScope {
    CERT_BODY_SOURCES.map { (key, filename) ->
        async {
            val bitmap = loadFromAssets(context, filename, key)
            // Failed loads are dropped rather than failing the whole batch, so the result may be
            // smaller than CERT_BODY_SOURCES or empty.
            if (bitmap != null) key to bitmap else null
        }
    }
        .awaitAll()
        .filterNotNull()
        .toMap()
}

// ── Bitmap descriptor builders ────────────────────────────────────────────────

/**
 * Builds a circular marker: white circle, logo centred, thin grey border.
 * [markerSizePx] is the total bitmap width/height in pixels.
 */
fun buildCircleMarkerDescriptor(logo: Bitmap, markerSizePx: Int): BitmapDescriptor {
    val output = Bitmap.createBitmap(markerSizePx, markerSizePx, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)

    val cx = markerSizePx / 2f
    val cy = markerSizePx / 2f
    // A 2 px inset keeps the 3 px border stroke, which extends 1.5 px outward, inside the bitmap
    // edge.
    val radius = cx - 2f

    // White circle background
    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.WHITE
        style = Paint.Style.FILL
    }
    canvas.drawCircle(cx, cy, radius, bgPaint)

    // Logo — centred with 18% padding on each side
    val logoPadding = (markerSizePx * 0.18f).toInt()
    // For 100 px, the padding is 18 and the logo is 64 px, spanning 18..82. Its corners lie about
    // 45.3 px from the centre, inside the 48 px radius. The logo is forced square, so its aspect
    // ratio is not kept. markerSizePx must be positive or createBitmap throws.
    val logoSize = markerSizePx - logoPadding * 2
    val scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true)
    canvas.drawBitmap(scaled, logoPadding.toFloat(), logoPadding.toFloat(), null)

    // Thin grey border
    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.parseColor("#DDDDDD")
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }
    // The border is drawn after the logo so it stays on top of any logo edge.
    canvas.drawCircle(cx, cy, radius, borderPaint)

    return BitmapDescriptorFactory.fromBitmap(output)
}

/**
 * Builds a small orange dot marker with a white inner ring (for uncertified places).
 */
fun buildUncertifiedDescriptor(): BitmapDescriptor {
    val size = 24
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Orange filled circle
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.parseColor("#E58A07")
    }
    canvas.drawCircle(12f, 12f, 11f, fill)
    // White stroke ring
    val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2.5f
    }
    // A radius of 10 with a 2.5 stroke spans 8.75 to 11.25, inside both the fill (11) and the 24
    // px bitmap.
    canvas.drawCircle(12f, 12f, 10f, ring)
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

// ── Cluster bubble ────────────────────────────────────────────────────────────

/**
 * Majority cert-body logo in a coloured cluster bubble with a count badge.
 * Tier colour and size scale with count:
 *   < 10  → green,  40 dp
 *   < 50  → amber,  46 dp
 *   < 100 → orange, 52 dp
 *   ≥ 100 → red,    56 dp
 */
@Composable
fun CertBodyClusterIcon(
    count: Int,
    majorityCertBody: String?,
    rawBitmaps: Map<String, Bitmap>
) {
    val clusterColor = clusterColor(count)
    val clusterSizeDp = clusterSizeDp(count)

    // Normalize to uppercase so mixed-case input still matches the upper-case keys
    val normalizedCertBody = majorityCertBody?.uppercase()?.trim()
    // A null or unmatched body finds no entry, and the bubble falls back to the numeric count.
    // Trim runs after uppercase, so inner spaces such as in "KHEU BRUNEI" are kept and must match
    // the key exactly.
    val logoBitmap = rawBitmaps[normalizedCertBody]

    Box(contentAlignment = Alignment.Center) {
        // Coloured circle ring
        Box(
            modifier = Modifier
                .size(clusterSizeDp)
                .background(clusterColor.copy(alpha = 0.25f), CircleShape)
        )
        // The inner disc is 8 dp smaller than the ring, leaving a 4 dp tinted band. At 40 dp, the
        // disc is 32 dp and the logo 22 dp.
        Box(
            modifier = Modifier
                .size(clusterSizeDp - 8.dp)
                .background(clusterColor, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            if (logoBitmap != null) {
                // Cert-body logo
                Image(
                    bitmap = logoBitmap.asImageBitmap(),
                    contentDescription = majorityCertBody,
                    modifier = Modifier
                        .size(clusterSizeDp - 18.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Fit
                )
            } else {
                // Numeric fallback
                val countStr = if (count >= 1000) "${count / 1000}k" else "$count"
                Text(
                    text = countStr,
                    color = Color.White,
                    fontSize = if (count >= 100) 12.sp else 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // Count badge shown when logo is present
        if (logoBitmap != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(clusterColor, CircleShape)
                    .padding(horizontal = 3.dp, vertical = 1.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Division truncates, so 1999 shows as "1k".
                val countDisplay = if (count >= 1000) "${count / 1000}k" else "$count"
                Text(
                    text = countDisplay,
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ── Pure functions ────────────────────────────────────────────────────────────

/** Returns the cert_body that appears on >50% of [certBodies], or null. */
fun majorityByCertBody(certBodies: List<String>): String? {
    // Blank entries are filtered out but still count in total, so they weigh against a majority.
    // The strict check with integer division means 5 entries need at least 3 matches and 4 entries
    // also need 3. A strict majority can never tie, and an empty list gives null.
    val total = certBodies.size
    return certBodies
        .filter { it.isNotBlank() }
        .groupingBy { it }
        .eachCount()
        .maxByOrNull { it.value }
        ?.takeIf { it.value > total / 2 }
        ?.key
}

/** Returns the badge/ring colour for a cluster of [count] markers. */
fun clusterColor(count: Int): Color = when {
    // The thresholds must stay in step with clusterSizeDp and the tier table on
    // CertBodyClusterIcon.
    count < 10  -> Color(0xFF30A46C)
    count < 50  -> Color(0xFFE5C007)
    count < 100 -> Color(0xFFE58A07)
    else        -> Color(0xFFD94040)
}

/** Returns the outer circle diameter to use for the cluster icon. */
fun clusterSizeDp(count: Int): Dp = when {
    count < 10  -> 40.dp
    count < 50  -> 46.dp
    count < 100 -> 52.dp
    else        -> 56.dp
}
