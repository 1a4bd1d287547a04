/*
 * Draws the left-edge floating action button and its pop-up menu, and writes their positions and
 * sizes into MutableState holders passed in by the caller. The FAB's vertical position comes from
 * offsetYPx. Dragging updates it through the drag handler, and tapping toggles expanded. While
 * expanded, the code picks whether the menu opens below or above the FAB from the FAB position
 * recorded in the previous layout pass, then clamps the menu inside the container. The parent
 * size, FAB position and menu size are all reported through onGloballyPositioned, so each
 * placement uses values measured in an earlier layout.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * DraggableFloatingActionsMenuLeft의 AnimatedVisibility 내용: 드래그 가능한 FAB와 펼침 메뉴.
 */
@Suppress("LongParameterList", "MagicNumber")
internal class DraggableFloatingActionsMenuLeftContent(
    private val parentSize: MutableState<IntSize>,
    private val density: Density,
    private val buttonSize: Dp,
    private val buttonSizePx: Float,
    private val borderWidth: Dp,
    private val gapUpPx: Float,
    private val gapDownPx: Float,
    private val effectiveMenuHeightPx: Float,
    private val offsetYPx: MutableFloatState,
    private val fabPosInParent: MutableState<Offset>,
    private val isDragging: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>,
    private val menuSize: MutableState<IntSize>,
    private val isCashOpen: Int?,
    private val onNavigateToAttentionArea: () -> Unit,
    private val onOpenCashClick: () -> Unit,
    private val onCloseCashClick: () -> Unit,
    private val onNavigateToRecord: () -> Unit,
    private val onNavigateHistory: () -> Unit,
    private val onNavigateDocument: () -> Unit
) {
    /**
     * Must run inside an AnimatedVisibility content block. Each recomposition re-reads the shared
     * states, so any drag, toggle or resize redraws the FAB and menu in place.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { parentSize.value = it.size }
        ) {
            // The parent size is zero before the first layout pass, so the height is floored at
            // 1px to keep the placement and drag maths away from a zero range.
            val totalHeightPx = parentSize.value.height.toFloat().coerceAtLeast(1f)
            // The offset is applied from the vertical centre, because the FAB is aligned
            // CenterStart.
            val offsetYDp = with(density) { offsetYPx.floatValue.toDp() }
            val primaryColor = MaterialTheme.colorScheme.primary
            // All elevation states are set to 8dp so the shadow does not change when the button is
            // pressed, focused or hovered.
            val fabElevation = FloatingActionButtonDefaults.elevation(
                defaultElevation = 8.dp,
                pressedElevation = 8.dp,
                focusedElevation = 8.dp,
                hoveredElevation = 8.dp
            )

            // A drag gesture also ends with a release, so the tap toggle is skipped while
            // isDragging is set.
            FloatingActionButton(
                onClick = {
                    if (!isDragging.value) expanded.value = !expanded.value
                },
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 0.dp)
                    .offset(y = offsetYDp)
                    .size(buttonSize)
                    .onGloballyPositioned { fabPosInParent.value = it.positionInParent() }
                    .pointerInput(totalHeightPx) {
                        // The handler gets the same offsetYPx and isDragging holders this
                        // composable reads, so its writes move the FAB and change its colour on
                        // the next recomposition. It restarts when the measured height changes,
                        // so the drag range follows the laid-out parent.
                        detectLeftMenuDrag(
                            isDragging = isDragging,
                            parentHeightPx = totalHeightPx,
                            buttonSizePx = buttonSizePx,
                            density = this@DraggableFloatingActionsMenuLeftContent.density,
                            offsetYPx = offsetYPx
                        )
                    }
                    .border(
                        BorderStroke(borderWidth, Color.White),
                        RoundedCornerShape(12.dp)
                    )
                    .background(
                        color = if (isDragging.value) Color(0xFF002244) else MaterialTheme.colorScheme.primary,
                        shape = CircleShape
                    ),
                containerColor = if (isDragging.value) Color(0xFF002244) else primaryColor,
                elevation = fabElevation
            ) {
                // Receives the expanded state, so the icon can follow the open or closed state.
                LeftMenuToggleIcon(expanded = expanded)
            }

            if (expanded.value) {
                // This is the position reported by onGloballyPositioned in the last layout, so it
                // can lag one frame behind the offset.
                val offset = fabPosInParent.value
                val fabY = offset.y
                val fabBottom = offset.y + buttonSizePx
                val spaceAboveFab = fabY - gapUpPx
                val spaceBelowFab = totalHeightPx - fabBottom - gapDownPx
                // 공간이 충분한 쪽을 우선, 둘 다 부족·적절치 않으면 공간이 큰 쪽에 두고 Y 클램프로 안전 영역 내 배치
                val menuBelow = when {
                    // For example, with height 1000, a FAB at y 800 and size 56, both gaps 16, and
                    // a menu of 300: below there is 1000-856-16=128, which is too small; above
                    // there is 784, which is enough; so the menu opens above at 800-16-300=484.
                    spaceBelowFab >= effectiveMenuHeightPx -> true
                    spaceAboveFab >= effectiveMenuHeightPx -> false
                    spaceBelowFab > spaceAboveFab -> true
                    else -> false
                }
                val targetY = if (menuBelow) {
                    fabBottom + gapDownPx
                } else {
                    fabY - gapUpPx - effectiveMenuHeightPx
                }
                // Both bounds keep an 8dp margin from the top and bottom of the container.
                val minMenuY = with(density) { 8.dp.toPx() }
                val maxMenuY = (totalHeightPx - effectiveMenuHeightPx - with(density) { 8.dp.toPx() }).coerceAtLeast(minMenuY)
                // Clamping can push the menu onto the FAB. In that case the menu is moved to just
                // below the FAB and clamped again. For example, at density 1 with height 500, a
                // FAB at 280, and a menu of 300, it opens above at -36, which clamps to 8. The
                // menu would end at 308, past 264, so it is moved to 352 and clamped to
                // 500-300-8=192.
                val clampedMenuY = targetY.coerceIn(minMenuY, maxMenuY).let { y ->
                    when {
                        menuBelow -> if (y < fabBottom + gapDownPx) (fabBottom + gapDownPx).coerceIn(minMenuY, maxMenuY) else y
                        else -> if (y + effectiveMenuHeightPx > fabY - gapUpPx) (fabBottom + gapDownPx).coerceIn(minMenuY, maxMenuY) else y
                    }
                }
                // The menu's left edge lines up with the FAB's left edge.
                val menuX = offset.x
                // 아래로 열리면 위쪽(-it/8)에서 내려오고, 위로 열리면 아래쪽(it/8)에서 올라옴
                val visibilityEnter = slideInVertically(
                    animationSpec = tween(180, easing = EaseInOut),
                    initialOffsetY = { if (menuBelow) -it / 8 else it / 8 }
                ) + fadeIn(animationSpec = tween(180), initialAlpha = 0f)
                val visibilityExit = slideOutVertically(
                    animationSpec = tween(150, easing = EaseInOut),
                    targetOffsetY = { if (menuBelow) -it / 8 else it / 8 }
                ) + fadeOut(animationSpec = tween(150), targetAlpha = 0f)
                // The measured size is stored in menuSize for the caller to use.
                AnimatedVisibility(
                    visible = expanded.value,
                    modifier = Modifier
                        .offset(
                            x = with(density) { menuX.toDp() },
                            y = with(density) { clampedMenuY.toDp() }
                        )
                        .onGloballyPositioned { menuSize.value = it.size },
                    enter = visibilityEnter,
                    exit = visibilityExit
                ) {
                    // The expanded state is passed down so that menu actions can close the menu.
                    LeftMenuContent(
                        density = density,
                        parentHeightPx = totalHeightPx,
                        isCashOpen = isCashOpen,
                        onNavigateToAttentionArea = onNavigateToAttentionArea,
                        onOpenCashClick = onOpenCashClick,
                        onCloseCashClick = onCloseCashClick,
                        onNavigateToRecord = onNavigateToRecord,
                        onNavigateHistory = onNavigateHistory,
                        onNavigateDocument = onNavigateDocument,
                        expanded = expanded
                    )
                }
            }
        }
    }
}
