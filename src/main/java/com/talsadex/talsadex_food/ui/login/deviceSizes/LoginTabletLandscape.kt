/*
 * Draws the landscape tablet login screen as two equal columns: on the left, a company logo loaded
 * from the host (with a fallback image on load error), a title and four round buttons that open
 * external pages; on the right, a white card with six PIN indicator circles and a numeric keypad.
 * Every keypad key reads or rewrites the caller-owned pinState, so the parent both seeds and reads
 * the PIN, and only the confirm key hands control back through verifyPin. Every button, link or
 * key, first calls playButtonSoundPool with the given pool and sound id before doing its own work.
 * Paddings, sizes and fonts in the PIN card switch between two presets chosen from the screen
 * height.
 */
package com.talsadex.talsadex_food.ui.login.deviceSizes

import android.content.Context
import android.content.Intent
import android.media.SoundPool
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.ui.components.buttons.PinButton

/**
 * Holds no PIN of its own: the indicator circles and the confirm key colour read pinState.value
 * during composition, so any change to the PIN, from a key here or from the parent, redraws them.
 * The context parameter is used only to launch the link intents.
 */
@Composable
fun LoginTabletLandscape(
    pinState: MutableState<String>,
    logo: String?,
    title: String?,
    host: String?,
    baseDomain: String,
    context: Context,
    soundPool: SoundPool,
    soundId: Int,
    verifyPin: () -> Unit,
    playButtonSoundPool: (SoundPool, Int) -> Unit
) {
    // Keyed on logo only, so the string is rebuilt each time logo changes; a null logo adds an
    // empty final path segment instead of skipping the image load, and host is inserted into the
    // string exactly as it is.
    val logoUrl = remember(logo) { "https://$host/storage/uploads/logos/${logo ?: ""}" }
    // Has no keys, so it is built once when this composable enters the composition, from the
    // baseDomain value at that moment.
    val fallbackUrl = remember {
        "https://$baseDomain/acorn/img/profile/favicon.png"
    }
    // Set to true only by the primary image's onError callback. The effect keyed on logo sets it
    // back to false whenever a new logo arrives, so the new logo URL is tried again. On first
    // composition that effect also runs, but it leaves the value false as it was.
    var showFallbackImage = remember { mutableStateOf(false) }
    // Resetear fallback cuando cambia el logo
    LaunchedEffect(logo) { showFallbackImage.value = false }
    // Both columns have weight 1f, so after the 48dp side padding and the 48dp gap, each column
    // gets exactly half of the remaining width.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 48.dp, vertical = 32.dp),
        horizontalArrangement = Arrangement.spacedBy(48.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Columna izquierda (info)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo de la empresa (versión tablet/landscape)
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .aspectRatio(1.75f)
                    .background(
                        Color.Transparent,
                        RoundedCornerShape(16.dp)
                    )
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Once the flag is true, the primary image leaves the composition and is not
                // retried until logo changes. The fallback image has no error handler, so a
                // failure there does not switch to anything else.
                if (showFallbackImage.value) {
                    AsyncImage(
                        model = fallbackUrl,
                        contentDescription = "Logo de respaldo",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // A load error flips the shared flag, which recomposes this box into the
                    // fallback branch above.
                    AsyncImage(
                        model = logoUrl,
                        contentDescription = "Logo de la empresa",
                        modifier = Modifier.fillMaxSize(),
                        onError = { showFallbackImage.value = true },
                        contentScale = ContentScale.Fit
                    )
                }
            }
            // In the title below, a null title is replaced by a fixed default text rather than
            // leaving the title empty.
            Spacer(Modifier.height(24.dp))
            // Título de bienvenida
            Text(
                title ?: "Completar Vinculación",
                modifier = Modifier.padding(horizontal = 16.dp),
                style = TextStyle(
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                ),
                textAlign = TextAlign.Center
            )
            // The link buttons share one pattern: play the click sound, then fire an ACTION_VIEW
            // intent with a fixed URL for the system to resolve. Only the icon and the URL differ
            // between them.
            Spacer(Modifier.height(32.dp))
            // Botones de redes sociales
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The sound is played before startActivity, so it starts even if the launch hands
                // the screen over to another app.
                IconButton(
                    onClick = {
                        playButtonSoundPool(soundPool, soundId)
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"))
                        context.startActivity(intent)
                    },
                    modifier = Modifier
                        .background(Color.White, CircleShape)
                        .size(40.dp)
                ) {
                    // Color.Unspecified turns off icon tinting, so the brand drawable keeps its
                    // own colours on the white circle.
                    Icon(
                        tint = Color.Unspecified,
                        painter = painterResource(id = R.drawable.ic_whatsapp),
                        contentDescription = "WhatsApp",
                        modifier = Modifier.size(20.dp)
                    )
                }
                // A fixed 16dp gap separates each pair of link buttons; the whole row is centred
                // within the column width.
                Spacer(Modifier.width(16.dp))
                // Same sound-then-intent order as the first link button, with a different fixed
                // page.
                IconButton(
                    onClick = {
                        playButtonSoundPool(soundPool, soundId)
                        val intent =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.facebook.com/example")
                            )
                        context.startActivity(intent)
                    },
                    modifier = Modifier
                        .background(Color.White, CircleShape)
                        .size(40.dp)
                ) {
                    Icon(
                        tint = Color.Unspecified,
                        painter = painterResource(id = R.drawable.ic_facebook),
                        contentDescription = "Facebook",
                        modifier = Modifier.size(20.dp)
                    )
                }
                Spacer(Modifier.width(16.dp))
                // Same pattern again; only the URL and the icon differ.
                IconButton(
                    onClick = {
                        playButtonSoundPool(soundPool, soundId)
                        val intent =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.instagram.com/example")
                            )
                        context.startActivity(intent)
                    },
                    modifier = Modifier
                        .background(Color.White, CircleShape)
                        .size(40.dp)
                ) {
                    Icon(
                        tint = Color.Unspecified,
                        painter = painterResource(id = R.drawable.ic_instagram),
                        contentDescription = "Instagram",
                        modifier = Modifier.size(20.dp)
                    )
                }
                Spacer(Modifier.width(16.dp))
                // The last link button opens the website page in the same way.
                IconButton(
                    onClick = {
                        playButtonSoundPool(soundPool, soundId)
                        val intent =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.company.example")
                            )
                        context.startActivity(intent)
                    },
                    modifier = Modifier
                        .background(Color.White, CircleShape)
                        .size(40.dp)
                ) {
                    Icon(
                        tint = Color.Unspecified,
                        painter = painterResource(id = R.drawable.ic_language),
                        contentDescription = "Website",
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
        // Columna derecha (PIN)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Reads the current configuration, so rotation or a resize recomposes with the right
            // preset. For example, a screen 600dp high gives true and the compact values below;
            // one 800dp high gives false and the regular values.
            val isSmallTabletHeight = LocalConfiguration.current.screenHeightDp < 650
            // Each value below picks its compact or regular variant from the single flag above, so
            // the two presets always switch together.
            val surfaceVerticalPadding = if (isSmallTabletHeight) 8.dp else 32.dp
            val contentPadding = if (isSmallTabletHeight) 18.dp else 32.dp
            val titleFontSize = if (isSmallTabletHeight) 20.sp else 24.sp
            val titleBottomPadding = if (isSmallTabletHeight) 12.dp else 24.dp
            val pinCircleSize = if (isSmallTabletHeight) 16.dp else 22.dp
            val pinCircleSpace = if (isSmallTabletHeight) 12.dp else 20.dp
            val pinRowBottomPadding = if (isSmallTabletHeight) 18.dp else 32.dp
            val keyboardSpace = if (isSmallTabletHeight) 10.dp else 16.dp
            val infoTopPadding = if (isSmallTabletHeight) 12.dp else 24.dp
            // Card principal para PIN
            Surface(
                modifier = Modifier
                    .fillMaxWidth(if (isSmallTabletHeight) 0.96f else 0.9f)
                    .padding(vertical = surfaceVerticalPadding),
                shape = MaterialTheme.shapes.large,
                color = Color.White
            ) {
                // Scrolling is applied before padding, so the padding lies inside the scrollable
                // content and moves with it. On short screens, the keypad and the hint stay
                // reachable by scrolling when the card is taller than the space it has.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(contentPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Título PIN
                    Text(
                        text = "Ingrese su PIN",
                        style = TextStyle(
                            fontSize = titleFontSize,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary
                        ),
                        modifier = Modifier.padding(bottom = titleBottomPadding)
                    )
                    // Indicadores de PIN
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(pinCircleSpace),
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(bottom = pinRowBottomPadding)
                    ) {
                        // The row always draws six circles, and the first pinState.value.length of
                        // them are filled. For example, the PIN "1234" fills circles 0 to 3 and
                        // leaves the last two as outlines.
                        repeat(6) { index ->
                            Box(
                                modifier = Modifier
                                    .size(pinCircleSize)
                                    .clip(CircleShape)
                                    .background(
                                        if (index < pinState.value.length)
                                            MaterialTheme.colorScheme.primary
                                        else
                                            Color.Transparent
                                    )
                                    .border(
                                        width = 2.dp,
                                        color = MaterialTheme.colorScheme.primary,
                                        shape = CircleShape
                                    )
                            )
                        }
                    }
                    // Teclado numérico
                    Column(
                        verticalArrangement = Arrangement.spacedBy(keyboardSpace),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The digit keys append through String.plus with an Int, so "12" followed
                        // by key 3 becomes "123". The length < 6 check drops any key press once
                        // six digits are entered, which keeps the PIN within the six indicator
                        // circles.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(keyboardSpace),
                            verticalAlignment = Alignment.Top
                        ) {
                            (1..3).forEach { number ->
                                PinButton(
                                    text = number.toString(),
                                    backgroundColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                    onPinButtonClick = {
                                        playButtonSoundPool(soundPool, soundId)
                                        if (pinState.value.length < 6) pinState.value += number
                                    },
                                    large = !isSmallTabletHeight
                                )
                            }
                        }
                        // Same append rule and six-digit limit as the first keypad row.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(keyboardSpace),
                            verticalAlignment = Alignment.Top
                        ) {
                            (4..6).forEach { number ->
                                PinButton(
                                    text = number.toString(),
                                    backgroundColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                    onPinButtonClick = {
                                        playButtonSoundPool(soundPool, soundId)
                                        if (pinState.value.length < 6) pinState.value += number
                                    },
                                    large = !isSmallTabletHeight
                                )
                            }
                        }
                        // Same append rule and six-digit limit for keys 7 to 9.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(keyboardSpace),
                            verticalAlignment = Alignment.Top
                        ) {
                            (7..9).forEach { number ->
                                PinButton(
                                    text = number.toString(),
                                    backgroundColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                    onPinButtonClick = {
                                        playButtonSoundPool(soundPool, soundId)
                                        if (pinState.value.length < 6) pinState.value += number
                                    },
                                    large = !isSmallTabletHeight
                                )
                            }
                        }
                        // The bottom row holds backspace, zero and confirm, in that order from
                        // left to right.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(keyboardSpace),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Backspace removes only the last character, and it does nothing on an
                            // empty PIN, so the sound still plays but the state is not rewritten.
                            PinButton(
                                icon = R.drawable.ic_backspace,
                                backgroundColor = Color(0xFFFF5252),
                                contentColor = Color.White,
                                onPinButtonClick = {
                                    playButtonSoundPool(soundPool, soundId)
                                    if (pinState.value.isNotEmpty())
                                        pinState.value = pinState.value.dropLast(1)
                                },
                                large = !isSmallTabletHeight
                            )
                            // Zero is appended as the literal "0" under the same six-character
                            // limit as the other digit keys.
                            PinButton(
                                text = "0",
                                backgroundColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary,
                                onPinButtonClick = {
                                    playButtonSoundPool(soundPool, soundId)
                                    if (pinState.value.length < 6) pinState.value += "0"
                                },
                                large = !isSmallTabletHeight
                            )
                            // The colour and the action both test the same range: the key turns
                            // green and calls verifyPin only when the length is 4, 5 or 6. With
                            // fewer digits it is gray, and a press only plays the sound.
                            PinButton(
                                icon = R.drawable.ic_check,
                                backgroundColor = if (pinState.value.length in 4..6) Color(
                                    0xFF4CAF50
                                ) else Color.Gray,
                                contentColor = Color.White,
                                onPinButtonClick = {
                                    playButtonSoundPool(soundPool, soundId)
                                    if (pinState.value.length in 4..6) verifyPin()
                                },
                                large = !isSmallTabletHeight
                            )
                        }
                    }
                    // A static hint whose font shrinks on short screens; it is drawn inside the
                    // scrollable card below the keypad.
                    Text(
                        text = "Ingrese 4 o 6 dígitos para continuar",
                        style = TextStyle(
                            fontSize = if (isSmallTabletHeight) 12.sp else 14.sp,
                            color = Color.Gray,
                            fontWeight = FontWeight.Normal
                        ),
                        modifier = Modifier.padding(top = infoTopPadding),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
