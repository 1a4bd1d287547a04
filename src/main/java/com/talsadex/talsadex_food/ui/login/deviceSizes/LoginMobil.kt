/*
 * Draws a phone-sized PIN entry screen in Compose: a company logo, a title, six progress dots, a
 * numeric keypad and a row of external link buttons. The PIN lives in the caller's pinState. Digit
 * keys append up to six characters, backspace removes the last one, and the check key calls
 * verifyPin only when four to six digits are present. Each key press first calls
 * playButtonSoundPool with the given soundPool and soundId, except a check press that is ignored.
 * The logo loads from companyDomain and switches to an image on baseDomain when loading fails, and
 * compact narrows the logo box and keypad card.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.ui.components.buttons.PinButton

/**
 * Holds no PIN state of its own: it reads and writes pinState, so the caller sees every change and
 * decides what verifyPin does with the value. The context is only used to start link intents.
 */
@Composable
fun LoginMobil(
    pinState: MutableState<String>,
    logoPath: String?,
    title: String?,
    companyDomain: String?,
    baseDomain: String,
    context: Context,
    compact: Boolean,
    soundPool: SoundPool,
    soundId: Int,
    verifyPin: () -> Unit,
    playButtonSoundPool: (SoundPool, Int) -> Unit
) {
    // Built from companyDomain plus logoPath and recomputed only when logoPath changes. A null
    // logoPath puts an empty file segment at the end of the logos path.
    val logoUrl = remember(logoPath) { "https://$companyDomain/storage/uploads/logos/${logoPath ?: ""}" }
    val fallbackUrl = remember { "https://$baseDomain/acorn/img/profile/favicon.png" }
    // Remembered flag that picks which image the logo box shows. It starts false and becomes true
    // from the logo's onError, which recomposes the box with the fallback image.
    val showFallbackImage = remember { mutableStateOf(false) }

    // vuelve a intentar el logo de la empresa cuando cambia
    LaunchedEffect(logoPath) {
        showFallbackImage.value = false
    }

    // Fills the screen with 32dp of side padding and centers its children horizontally.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // As the only child of the outer column, weight(1f) gives this column the full remaining
        // height, so Arrangement.Center vertically centers the logo, title and keypad card as one
        // block.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The width fraction and aspect ratio depend on compact, and height follows from
            // width. With 296dp of content width, compact gives 0.6 × 296 = 177.6dp wide and 177.6
            // / 4 = 44.4dp tall. Non-compact gives 0.8 × 296 = 236.8dp wide and 236.8 × 3 / 7 ≈
            // 101.5dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth(if (compact) 0.6f else 0.8f)
                    .aspectRatio(if (compact) 4f else 7f / 3f)
                    .background(Color.Transparent, RoundedCornerShape(8.dp))
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Once the flag is true the company logo is not requested again until logoPath
                // changes and the effect above clears the flag.
                when {
                    showFallbackImage.value -> {
                        AsyncImage(
                            model = fallbackUrl,
                            contentDescription = "Logo de respaldo",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )
                    }
                    else -> {
                        // onError is the only place that sets the fallback flag, so a logo that
                        // loads keeps the company image.
                        AsyncImage(
                            model = logoUrl,
                            contentDescription = "Logo de la empresa",
                            modifier = Modifier.fillMaxSize(),
                            onError = { showFallbackImage.value = true },
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // When title is null the default Spanish heading is shown instead.
            Text(
                text = title ?: "Completar Vinculación",
                style = TextStyle(color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            )
            Spacer(modifier = Modifier.height(16.dp))
            // compact shrinks the card to half the column width; otherwise it takes 0.83 of it.
            // The vertical padding sits outside the white background.
            Surface(
                modifier = Modifier
                    .fillMaxWidth(if (compact) 0.5f else 0.83f)
                    .widthIn(max = 500.dp)
                    .padding(vertical = 16.dp),
                shape = MaterialTheme.shapes.medium,
                color = Color.White
            ) {
                // The card stacks the PIN dots, the keypad and the link row.
                Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Draws six outlined dots, one per allowed digit. A dot is filled when its
                        // index is below the PIN length, so "1234" fills dots 0 to 3 and leaves
                        // two hollow.
                        repeat(6) { index ->
                            Box(
                                modifier = Modifier
                                    .size(16.dp)
                                    .clip(CircleShape)
                                    .background(if (index < pinState.value.length) MaterialTheme.colorScheme.primary else Color.Transparent)
                                    .border(1.5.dp, MaterialTheme.colorScheme.primary, CircleShape)
                            )
                        }
                    }
                    // Separates the dots from the keypad.
                    Spacer(modifier = Modifier.height(20.dp))
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // First keypad row. Each tap plays the sound, then appends the loop's Int
                        // to the String, so "12" plus a tap on 3 becomes "123". At six characters
                        // the sound still plays but nothing is appended.
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            for (i in 1..3) {
                                PinButton(
                                    text = "$i",
                                    backgroundColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                    onPinButtonClick = {
                                        playButtonSoundPool(soundPool, soundId)
                                        if (pinState.value.length < 6) pinState.value += i
                                    }
                                )
                            }
                        }
                        // Second row, digits 4 to 6, with the same append-and-cap rule as the
                        // first row.
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            for (i in 4..6) {
                                PinButton(
                                    text = "$i",
                                    backgroundColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                    onPinButtonClick = {
                                        playButtonSoundPool(soundPool, soundId)
                                        if (pinState.value.length < 6) pinState.value += i
                                    }
                                )
                            }
                        }
                        // Third row, digits 7 to 9, with the same append-and-cap rule.
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            for (i in 7..9) {
                                PinButton(
                                    text = "$i",
                                    backgroundColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                    onPinButtonClick = {
                                        playButtonSoundPool(soundPool, soundId)
                                        if (pinState.value.length < 6) pinState.value += i
                                    }
                                )
                            }
                        }
                        // Bottom row in order: backspace, zero, confirm.
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            // Backspace plays the sound even on an empty PIN, but only drops a
                            // character when there is one, so "123" becomes "12" and "" stays "".
                            PinButton(
                                icon = R.drawable.ic_backspace,
                                onPinButtonClick = {
                                    playButtonSoundPool(soundPool, soundId)
                                    if (pinState.value.isNotEmpty()) pinState.value = pinState.value.dropLast(1)
                                },
                                backgroundColor = Color(0xFFFF5252),
                                contentColor = Color.White
                            )
                            // Zero is appended as a string literal rather than a loop Int, but it
                            // follows the same six-character cap.
                            PinButton(
                                text = "0",
                                onPinButtonClick = {
                                    playButtonSoundPool(soundPool, soundId)
                                    if (pinState.value.length < 6) pinState.value += "0"
                                },
                                backgroundColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            )
                            // Colour and action share the same 4..6 length test, so the key turns
                            // green exactly when a tap would be accepted. With fewer than four
                            // digits it is gray, and a tap plays no sound and does not call
                            // verifyPin.
                            PinButton(
                                icon = R.drawable.ic_check,
                                backgroundColor = if (pinState.value.length in 4..6) Color(0xFF4CAF50) else Color.Gray,
                                contentColor = Color.White,
                                onPinButtonClick = {
                                    if (pinState.value.length in 4..6) {
                                        // The sound plays before verifyPin, so it is heard even if
                                        // verification changes the screen.
                                        playButtonSoundPool(soundPool, soundId)
                                        // Called with no arguments: whatever it checks must come
                                        // from state the caller holds, such as pinState.
                                        verifyPin()
                                    }
                                }
                            )
                        }
                    }
                    // The buttons are spread evenly across the card's width. Each plays the button
                    // sound and then starts an ACTION_VIEW intent for a fixed web address through
                    // the supplied context, leaving the choice of app to the system.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Icono WhatsApp
                        IconButton(
                            onClick = {
                                playButtonSoundPool(soundPool, soundId)
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"))
                                context.startActivity(intent)
                            },
                            modifier = Modifier.background(Color.White, CircleShape)
                        ) {
                        }
                        // Icono Facebook
                        IconButton(
                            onClick = {
                                playButtonSoundPool(soundPool, soundId)
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/acmefood"))
                                context.startActivity(intent)
                            },
                            modifier = Modifier.background(Color.White, CircleShape)
                        ) {
                        }
                        // Icono Instagram
                        IconButton(
                            onClick = {
                                playButtonSoundPool(soundPool, soundId)
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/acmefood"))
                                context.startActivity(intent)
                            },
                            modifier = Modifier.background(Color.White, CircleShape)
                        ) {
                        }
                        // Icono Página Web principal
                        IconButton(
                            onClick = {
                                playButtonSoundPool(soundPool, soundId)
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.acmefood.example"))
                                context.startActivity(intent)
                            },
                            modifier = Modifier.background(Color.White, CircleShape)
                        ) {
                        }
                    }
                }
            }
        }
    }
}
