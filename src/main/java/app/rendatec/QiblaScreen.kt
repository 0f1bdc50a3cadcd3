/*
 * Renders a compass screen that points the user toward a fixed target coordinate and reports the
 * bearing, the distance and the sensor accuracy. QiblaScreen turns the given or default position
 * into a bearing with calculateQiblaDirection and a distance with haversineKm, and remembers both
 * for each coordinate pair. A DisposableEffect feeds the device heading from the rotation-vector
 * sensor into the rotation state. On each recomposition the turn angle and both alignment flags
 * are derived from that heading, and the same rotation value spins the dial canvas and the target
 * marker through graphicsLayer. A coroutine reverse-geocodes caller-supplied coordinates off the
 * main thread for the location bar, and InfoStat lays out the stats under the dial.
 */
package app.rendatec

import android.content.Context
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Geocoder
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.rendatec.ui.theme.ThemeMuted
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Brand colours for the dial, marker and banner. Fixed values like these do not follow the theme,
 * unlike the colours read from LocalAppColors.
 */
private val DeepTeal = Color(0xFF0A5E4E)
private val BrightAqua = Color(0xFF20C5B1)
private val GlowAqua = Color(0xFF40E8D0)

/**
 * Entry composable for the screen. Both coordinates are optional. Either value being null means
 * the default position is used, but only userLatitude decides whether the label shows raw
 * coordinates and whether reverse geocoding runs.
 */
@Composable
fun QiblaScreen(
    userLatitude: Double? = null,
    userLongitude: Double? = null,
) {
    // Theme-aware palette that supplies page and surface backgrounds and the isDark flag.
    val c = LocalAppColors.current
    val onSettingsClick = LocalOnSettingsClick.current
    // Shared view model, used here only for the header's login state and avatar and for saving a
    // new avatar URL after profile edits.
    val viewModel: RestaurantViewModel = viewModel()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val avatarUrl by viewModel.avatarUrl.collectAsState()

    // Overlay flags. Setting either one replaces this whole screen with the auth or profile screen
    // on the next composition.
    var showAuth by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }

    // These early returns happen before the sensor state and effects below are composed. While an
    // overlay is open, that state leaves composition: the sensor listener is unregistered through
    // onDispose, and rotation starts again at 0 when the compass returns.
    if (showAuth) {
        AuthScreen(onBack = { showAuth = false }, onAuthSuccess = { showAuth = false })
        return
    }
    if (showProfile) {
        ProfileScreen(onBack = { newUrl -> showProfile = false; viewModel.updateAvatarUrl(newUrl) })
        return
    }

    val context = LocalContext.current
    // Device heading in degrees, clockwise from north, in the range [0, 360). Only the
    // rotation-vector listener writes it, and everything on the compass is derived from it.
    var rotation by remember { mutableFloatStateOf(0f) }
    // False if the device has no orientation/compass sensors —
    // we show a fallback instead of a compass that never moves.
    var sensorsAvailable by remember { mutableStateOf(true) }
    // Set from whichever registered sensor last reported its accuracy. It switches on the amber
    // accuracy stat and the calibration card.
    var isAccuracyLow by remember { mutableStateOf(false) }

    // Given position, or Kuala Lumpur when none is passed. Drives both the bearing
    // calculation and the straight-line distance-to-Mecca stat.
    val lat = userLatitude ?: 3.1319
    val lng = userLongitude ?: 101.6841
    // Keyed on the coordinates, so the trigonometry reruns only when the position changes, not on
    // every sensor-driven recomposition.
    val qiblaDirection = remember(lat, lng) { calculateQiblaDirection(lat, lng) }
    // Great-circle distance in kilometres to the same fixed point that the bearing targets.
    val distanceToMeccaKm = remember(lat, lng) { haversineKm(lat, lng, 21.4225, 39.8262) }
    // The location bar's flag: Malaysia's for the default position, otherwise the country the
    // coordinates reverse-geocode to (no flag while unknown).
    var countryCode by remember { mutableStateOf(if (userLatitude == null) "MY" else "") }
    // Restarts whenever the coordinates change, and cancels any lookup still running. For the
    // default position it does nothing, so the initial value stays.
    LaunchedEffect(lat, lng) {
        // The blocking Geocoder call runs on the IO dispatcher. Any exception is caught by
        // runCatching, and an empty or null result falls through the Elvis to an empty code, the
        // same as the initial state.
        if (userLatitude != null) countryCode = withContext(Dispatchers.IO) {
            @Suppress("DEPRECATION")
            runCatching { Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)?.firstOrNull()?.countryCode }.getOrNull()
        } ?: ""
    }

    // Keyed on Unit, so the listener is registered once for as long as this part of the screen
    // stays in composition, and removed in onDispose.
    DisposableEffect(Unit) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        val magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        // Without a rotation-vector sensor the fallback is shown, since only its readings move the
        // compass. DisposableEffect still needs an onDispose result, so an empty one is returned.
        if (rotationSensor == null) {
            sensorsAvailable = false
            onDispose { }
        } else {
        // One listener serves both sensors. Heading updates come only from rotation-vector events,
        // while accuracy callbacks arrive from either sensor.
        val listener = object : SensorEventListener {
            // Reused 3×3 row-major buffer, so no array is allocated for each event.
            private val rotationMatrix = FloatArray(9)

            override fun onSensorChanged(event: SensorEvent) {
                // Magnetometer events reach the same callback and are ignored here. Only the fused
                // rotation vector moves the compass.
                if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return

                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                // Azimuth is atan2(R[1], R[4]), the same formula SensorManager.getOrientation
                // uses. It gives degrees in [-180, 180].
                val azimuth = Math.toDegrees(atan2(rotationMatrix[1].toDouble(), rotationMatrix[4].toDouble())).toFloat()
                // Shifts the azimuth into [0, 360). For example, an azimuth of -90 becomes (270) %
                // 360 = 270, and an azimuth of 45 becomes 405 % 360 = 45.
                rotation = (azimuth + 360f) % 360f
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                // Both the unreliable and the low status count as low. Medium and high clear the
                // flag, so each accuracy callback overwrites the result of the one before.
                isAccuracyLow = accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW
            }
        }

        rotationSensor?.let {
            // Registering both sensors at the UI rate. The magnetometer, when present, only
            // reports accuracy.
            sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI)
        }
        magnetometerSensor?.let {
            // Registered only so that its accuracy callbacks update isAccuracyLow, since its
            // readings are dropped in onSensorChanged.
            sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI)
        }

        // One unregisterListener call with no sensor argument removes this listener from every
        // sensor it was registered for.
        onDispose { sensorManager.unregisterListener(listener) }
        }
    }

    // Signed difference between the target bearing and the current heading. Both are in [0, 360),
    // so it lies in (-360, 360).
    val qiblaDiff = qiblaDirection.toFloat() - rotation
    // Folds the difference into [-180, 180), giving the shortest turn. For a bearing of 293 and a
    // heading of 10, the difference is 283, then 823 % 360 = 103, and 103 - 180 = -77, so the text
    // says turn left 77°. The +540 keeps the dividend positive, because Kotlin's % keeps the sign
    // of the dividend.
    val normalizedAngle = (qiblaDiff + 540f) % 360f - 180f
    // Target alignment uses a 3° tolerance. It drives the direction text and the marker border.
    val isAligned = abs(normalizedAngle) < 3f
    val compassRingRotation = -rotation
    // The same folding, applied to the dial's own rotation. It measures how far the device is from
    // north, not from the target. For a heading of 350, the result is 190 % 360 - 180 = 10.
    val compassNorm = ((compassRingRotation + 540f) % 360f) - 180f
    // North alignment uses a wider 5° tolerance. It drives the banner, the hint, the north gem
    // colour and the rotate arrow, so these can show aligned while the target marker still does
    // not.
    val isAlignedVisual = abs(compassNorm) < 5f

    // Pulsing alpha for the "Bring N Here" hint and the rotate arrow.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Moves between 0.7 and 1.0 over 900 ms each way, then reverses, and repeats for as long as
    // the screen is shown.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.7f, targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "a"
    )

    // Root column. Bottom padding sits inside the navigation-bar inset, so the content clears the
    // system bar.
    Column(
        modifier = Modifier.fillMaxSize().background(c.pageBg).navigationBarsPadding()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The profile tap opens the profile overlay for a signed-in user and the auth overlay
        // otherwise.
        RendaTecHeader(isLoggedIn, avatarUrl, onProfileClick = { if (isLoggedIn) showProfile = true else showAuth = true }, onSettingsClick = onSettingsClick)

        // The weighted box takes all height left under the header and centres the compass content
        // vertically within it.
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {

                // Location bar
                Row(
                    Modifier.wrapContentWidth().height(44.dp).background(c.surface, RoundedCornerShape(12.dp))
                        .padding(horizontal = 14.dp, vertical = 0.dp),
                    Arrangement.spacedBy(8.dp), Alignment.CenterVertically,
                ) {
                    Text("\uD83D\uDCCD", fontSize = 14.sp)
                    Text(countryCodeToFlag(countryCode), fontSize = 14.sp)
                    // Caller coordinates are formatted to four decimals with the default locale.
                    // The default position shows a fixed place name instead.
                    val locationText = if (userLatitude != null) String.format("%.4f°, %.4f°", lat, lng) else "Kuala Lumpur, Malaysia"
                    Text(locationText, color = MaterialTheme.colorScheme.onBackground, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }

                Spacer(Modifier.height(14.dp))
                Text(stringResource(R.string.qibla_title), color = MaterialTheme.colorScheme.onBackground, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.3).sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(4.dp))
                // Chooses the aligned text within 3°. Otherwise the sign of the folded angle picks
                // the direction, and toInt truncates toward zero, so -77.8 reads as 77. With no
                // sensor, rotation stays 0, so this text is measured against a heading of north.
                val directionText = when {
                    isAligned -> stringResource(R.string.qibla_aligned)
                    normalizedAngle > 0 -> stringResource(R.string.qibla_rotate_right, abs(normalizedAngle.toInt()))
                    else -> stringResource(R.string.qibla_rotate_left, abs(normalizedAngle.toInt()))
                }
                Text(directionText, color = ThemeMuted, fontSize = 12.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(14.dp))

                // The fallback replaces the banner, dial and stats only when the effect found no
                // rotation-vector sensor.
                if (!sensorsAvailable) {
                    Spacer(Modifier.height(32.dp))
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null,
                        tint = Color(0xFFFF9800),
                        modifier = Modifier.size(48.dp)
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        stringResource(R.string.qibla_no_compass_title),
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                        color = DeepTeal
                    )
                    Text(
                        stringResource(R.string.qibla_no_compass_body),
                        style = MaterialTheme.typography.bodyMedium,
                        color = ThemeMuted,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                } else {
                    // Alignment banner
                    Row(
                        Modifier.fillMaxWidth(0.88f)
                            .background(if (isAlignedVisual) c.surface else Color(0xFFFFF4E5), RoundedCornerShape(12.dp))
                            .border(1.5.dp, if (isAlignedVisual) BrightAqua else Color(0xFFE8A23B), RoundedCornerShape(12.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        Arrangement.spacedBy(8.dp), Alignment.CenterVertically,
                    ) {
                        // The badge shows a check mark when the device points within 5° of north,
                        // and "N" otherwise, matching the banner's colour state.
                        Box(
                            Modifier.size(26.dp).background(if (isAlignedVisual) BrightAqua else Color(0xFFE8A23B), CircleShape),
                            Alignment.Center,
                        ) {
                            Text(if (isAlignedVisual) "\u2713" else "N", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                        }
                        Text(
                            if (isAlignedVisual) stringResource(R.string.qibla_banner_aligned) else stringResource(R.string.qibla_banner_rotate),
                            Modifier.weight(1f),
                            // Theme onSurface in dark mode, a fixed dark text color otherwise.
                            color = if (c.isDark) MaterialTheme.colorScheme.onSurface else Color(0xFF1F1104),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 14.sp,
                        )
                    }

                    Spacer(Modifier.height(10.dp))

                    // Compass container
                    val boxSize = 280.dp
                    // The container is 24 dp taller than the dial. The dial sits at the bottom and
                    // the hint column fills the top, so they do not overlap.
                    Box(Modifier.size(boxSize + 24.dp), contentAlignment = Alignment.BottomCenter) {

                        // "Bring N here" hint + pointer
                        Column(Modifier.align(Alignment.TopCenter), horizontalAlignment = Alignment.CenterHorizontally) {
                            // The hint text and its pointer pulse only while the device is off
                            // north, and turn solid once north is reached.
                            Text(
                                stringResource(R.string.qibla_bring_n_here),
                                color = (if (isAlignedVisual) DeepTeal else Color(0xFFA66A0A)).copy(alpha = if (isAlignedVisual) 1f else pulseAlpha),
                                fontSize = 9.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp,
                            )
                            Canvas(Modifier.size(18.dp, 12.dp)) {
                                // A downward triangle, drawn from the top edge to the bottom
                                // centre, that points at the dial's north position.
                                val path = Path().apply { moveTo(0f, 0f); lineTo(size.width, 0f); lineTo(size.width / 2f, size.height); close() }
                                drawPath(path, (if (isAlignedVisual) BrightAqua else Color(0xFFE8A23B)).copy(alpha = if (isAlignedVisual) 1f else pulseAlpha))
                            }
                        }

                        // Main compass circle
                        Box(
                            Modifier.align(Alignment.BottomCenter).size(boxSize).clip(CircleShape)
                                .background(Brush.radialGradient(listOf(Color(0xFFFFF9EE), Color(0xFFFDEBC8))))
                                .border(4.dp, DeepTeal, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Rotating compass background
                            Canvas(Modifier.fillMaxSize().graphicsLayer { rotationZ = -rotation }) {
                                // Drawing units are multiplied by s, so every length and text size
                                // scales with the canvas width. Because of graphicsLayer, the
                                // whole canvas is turned by -rotation, so its top always faces
                                // geographic north.
                                val s = size.width / 272f
                                val cx = size.width / 2f; val cy = size.height / 2f
                                val center = Offset(cx, cy)

                                // Cardinal diamonds
                                listOf(0f, 45f, 90f, 135f).forEach { angle ->
                                    withTransform({ rotate(angle, center) }) {
                                        // Each diamond runs through the centre to both sides, so
                                        // four rotations 45° apart produce eight long points.
                                        val diamond = Path().apply {
                                            moveTo(cx, cy - 110f * s); lineTo(cx + 10f * s, cy)
                                            lineTo(cx, cy + 110f * s); lineTo(cx - 10f * s, cy); close()
                                        }
                                        drawPath(diamond, DeepTeal.copy(alpha = 0.7f))
                                    }
                                }
                                // Intercardinal diamonds
                                listOf(22.5f, 67.5f, 112.5f, 157.5f).forEach { angle ->
                                    withTransform({ rotate(angle, center) }) {
                                        // Shorter, narrower diamonds offset by 22.5° fall between
                                        // the long points and give eight more directions.
                                        val diamond = Path().apply {
                                            moveTo(cx, cy - 85f * s); lineTo(cx + 6f * s, cy)
                                            lineTo(cx, cy + 85f * s); lineTo(cx - 6f * s, cy); close()
                                        }
                                        drawPath(diamond, BrightAqua.copy(alpha = 0.6f))
                                    }
                                }

                                // Center hub
                                drawCircle(Color(0xFFFFF9EE), 50f * s, center)
                                // The hub is drawn after the diamonds, so it covers their inner
                                // ends. The stroke then outlines it.
                                drawCircle(DeepTeal, 50f * s, center, style = Stroke(1.5f * s))

                                // North gem + N
                                val nPos = Offset(cx, cy - 100f * s)
                                drawCircle(if (isAlignedVisual) BrightAqua else Color(0xFFE8A23B), 14f * s, nPos)
                                // The native drawText y value is the text baseline. Shifting it
                                // down by 6s puts the "N" roughly in the middle of its gem.
                                drawContext.canvas.nativeCanvas.drawText("N", nPos.x, nPos.y + 6f * s,
                                    Paint().apply { textSize = 16f * s; textAlign = Paint.Align.CENTER; isFakeBoldText = true; color = android.graphics.Color.WHITE })

                                // East, South, West labels — evenly spaced cardinal points
                                val teal = android.graphics.Color.argb(255, (DeepTeal.red * 255).toInt(), (DeepTeal.green * 255).toInt(), (DeepTeal.blue * 255).toInt())
                                // Each label sits 100s from the centre. x uses sin and y uses
                                // -cos, so 90° lands at (cx + 100s, cy) on the right and 180°
                                // lands directly below the centre.
                                listOf(90f to "E", 180f to "S", 270f to "W").forEach { (angle, label) ->
                                    val rad = Math.toRadians(angle.toDouble())
                                    val px = cx + (sin(rad) * 100f * s).toFloat()
                                    val py = cy - (cos(rad) * 100f * s).toFloat()
                                    // The teal value above converts Compose's float channels
                                    // (0..1) to the 0..255 ints that android.graphics.Paint
                                    // expects. For example, a channel of 10/255 becomes 10.
                                    drawContext.canvas.nativeCanvas.drawText(label, px, py + 5f * s,
                                        Paint().apply { textSize = 14f * s; textAlign = Paint.Align.CENTER; isFakeBoldText = true; color = teal })
                                }
                            }

                            // Kaaba icon pointing to Qibla
                            Box(Modifier.fillMaxSize().graphicsLayer { rotationZ = qiblaDirection.toFloat() - rotation }, contentAlignment = Alignment.TopCenter) {
                                // The parent box is rotated by bearing minus heading, so this
                                // marker sits at the top of the dial exactly when the device faces
                                // the target. For a bearing of 293 and a heading of 0, it is
                                // turned 293° clockwise, which is 67° left of the top.
                                Column(Modifier.padding(top = 18.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    // The border uses the 3° target flag, not the north flag used
                                    // elsewhere on the dial.
                                    Box(
                                        Modifier.size(36.dp).background(Color(0xFF0E1F1C), RoundedCornerShape(4.dp))
                                            .border(2.dp, if (isAligned) BrightAqua else Color(0xFFE8A23B), RoundedCornerShape(4.dp)),
                                        Alignment.TopStart,
                                    ) {
                                        Box(Modifier.fillMaxWidth().height(3.dp).align(Alignment.Center).background(Color(0xFFE8A23B)))
                                    }
                                    Text("\u0627\u0644\u0643\u0639\u0628\u0629", color = DeepTeal, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                                }
                            }

                            // Center display: Qibla + degree
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("\u0642\u0628\u0644\u0629", color = DeepTeal, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, lineHeight = 18.sp)
                                // The bearing is truncated, not rounded, so 292.7 shows as 292.
                                // The bearing stat below shows the same value.
                                Text("${qiblaDirection.toInt()}\u00B0", color = DeepTeal, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                            }

                            // Rotate hint
                            if (!isAlignedVisual) {
                                // The glyph is chosen by the sign of the folded north angle. The
                                // hint is not drawn at all within 5° of north.
                                val rotSign = if (compassNorm > 0) "\u21BA" else "\u21BB"
                                Text(
                                    rotSign, modifier = Modifier.align(Alignment.Center).offset(y = 30.dp),
                                    color = Color(0xFFA66A0A).copy(alpha = pulseAlpha),
                                    fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(14.dp))

                    // Info bar
                    Row(
                        Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(14.dp)).padding(12.dp),
                        Arrangement.SpaceEvenly, Alignment.Top,
                    ) {
                        // The stats are spread evenly across the row. Labels come from string
                        // resources and are uppercased inside InfoStat.
                        InfoStat(label = stringResource(R.string.qibla_stat_bearing), value = "${qiblaDirection.toInt()}\u00B0")
                        // Distance is rounded to whole kilometres with "%.0f", for example 7014.6
                        // becomes 7015, and is then placed into the localized template.
                        InfoStat(label = stringResource(R.string.qibla_stat_distance), value = stringResource(R.string.qibla_distance_km, String.format("%.0f", distanceToMeccaKm)))
                        // Only the accuracy value changes colour, to amber when either sensor last
                        // reported unreliable or low accuracy.
                        InfoStat(label = stringResource(R.string.qibla_stat_accuracy), value = stringResource(if (isAccuracyLow) R.string.qibla_accuracy_low else R.string.qibla_accuracy_high),
                            valueColor = if (isAccuracyLow) Color(0xFFE58A07) else DeepTeal)
                    }
                    // The calibration card appears under the stats only while the low-accuracy
                    // flag is set, and disappears on the next better report.
                    if (isAccuracyLow) {
                        Spacer(Modifier.height(8.dp))
                        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0))) {
                            Text(stringResource(R.string.qibla_calibrate_hint), Modifier.padding(10.dp), style = MaterialTheme.typography.labelSmall, color = Color(0xFFB85C00))
                        }
                    }
                } // end else (sensorsAvailable)
            }
        }

    }
}

/**
 * A small label-over-value column. The default value colour follows the theme's onBackground
 * colour.
 */
@Composable
private fun InfoStat(label: String, value: String, valueColor: Color = MaterialTheme.colorScheme.onBackground) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // uppercase() with no argument uses the invariant locale, so labels are uppercased the
        // same way in every language setting.
        Text(label.uppercase(), color = ThemeMuted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
        Text(value, color = valueColor, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
    }
}

// Qibla direction from North (clockwise degrees)
fun calculateQiblaDirection(lat: Double, lng: Double): Double {
    // Computes the initial great-circle bearing from the user's position to the fixed target, in
    // degrees clockwise from north. Inputs are in degrees and are converted to radians here.
    val mecLat = Math.toRadians(21.4225)
    val mecLng = Math.toRadians(39.8262)
    val userLat = Math.toRadians(lat)
    val userLng = Math.toRadians(lng)

    // Longitude difference from the user to the target. Because sin and cos are periodic,
    // differences beyond ±π need no wrapping.
    val dLng = mecLng - userLng

    val y = sin(dLng) * cos(mecLat)
    // y and x are the east and north components of the starting direction on the sphere. When the
    // user shares the target's longitude and sits south of it, y = 0 and x = sin(targetLat -
    // userLat) > 0, which gives a bearing of 0.
    val x = cos(userLat) * sin(mecLat) - sin(userLat) * cos(mecLat) * cos(dLng)

    // atan2 returns values in (-180, 180]. Adding 360 and taking the remainder maps them to [0,
    // 360), so -90 becomes 270 and 45 stays 45.
    return (Math.toDegrees(atan2(y, x)) + 360) % 360
}

// Straight-line distance via the Haversine formula.
private fun haversineKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    // Mean Earth radius in kilometres, so the result is in kilometres.
    val r = 6371.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    // a is the squared half-chord between the points. It is 0 for identical points and 1 for
    // antipodal ones.
    val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLng / 2) * sin(dLng / 2)
    // The central angle is 2·atan2(√a, √(1−a)). Identical points give 0 km, and antipodal points
    // give atan2(1, 0) = π/2, so 6371·π ≈ 20015 km.
    return r * 2 * atan2(sqrt(a), sqrt(1 - a))
}
