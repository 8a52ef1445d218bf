/*
 * Covers several small shape and layout helpers. Corner sizes add an offset to a nested size and
 * clamp at zero. An edge path ends at an interpolated point. A paint set's alphas follow a chosen
 * color. FavoriteStore serves as a window insets listener for a bottom sheet. A Bound pair refuses
 * a minimum above its maximum. The insets tests share the view and insets builders, so their
 * expected numbers derive from view padding 1, 5, 2, 1, bars 3, 30, 7, 48 and a gesture bottom of
 * 24.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import app.bound.Bound;
import app.common.InitialPadding;
import app.corners.AbsoluteCornerSize;
import app.corners.CornerPath;
import app.corners.EdgeTreatment;
import app.corners.SumCornerSize;
import app.install.FavoriteStore;
import app.sheet.SheetInsetsHandler;
import app.shadow.ShadowPaints;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Corner sizes, EdgeTreatment, ShadowPaints, FavoriteStore's bottom-sheet insets listener and Bound range. */
@RunWith(RobolectricTestRunner.class)
public class ShapesTest {

    @Test
    public void cornerSizesSumFlattenAndClamp() {
        RectF bounds = new RectF(0, 0, 100, 50);
        AbsoluteCornerSize four = new AbsoluteCornerSize(4);
        SumCornerSize nested = new SumCornerSize(2, new SumCornerSize(3, four));
        // Offsets add through the nesting: 2 + 3 + 4 = 9, independent of these bounds.
        assertEquals(9f, nested.getCornerSize(bounds), 0f);
        // -10 + 4 = -6, which clamps to 0.
        assertEquals(0f, new SumCornerSize(-10, four).getCornerSize(bounds), 0f);
        // Nesting is flattened into one offset, so 2 and 3 around four equal 5 around an equal
        // AbsoluteCornerSize, with matching hash codes.
        assertEquals(new SumCornerSize(5, new AbsoluteCornerSize(4)), nested);
        assertEquals(new SumCornerSize(5, four).hashCode(), nested.hashCode());
        assertNotEquals(new SumCornerSize(5, new AbsoluteCornerSize(3)), nested);
    }

    @Test
    public void edgePathEndsAtInterpolatedLength() throws Exception {
        CornerPath path = new CornerPath();
        new EdgeTreatment().addEdgePath(40, 0.5f, path);
        // 0.5 of the length 40 gives the 20 seen both as the start's y and as the end's x.
        assertEquals(20f, (float) read(path, "startY"), 0f);
        assertEquals(20f, (float) read(path, "endX"), 1e-4f);
        assertEquals(0f, (float) read(path, "endY"), 1e-4f);
    }

    /**
     * Uses reflection because the coordinates sit in private fields; getDeclaredField finds only
     * fields declared on the target's own class.
     */
    static Object read(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void shadowPaintsTakeTheColorsAlphas() {
        ShadowPaints paints = new ShadowPaints();
        assertEquals(0x44000000, paints.startAlpha);
        assertEquals(0x44000000, paints.shadowPaint.getColor());
        // applyColor keeps each alpha level and swaps in the color's RGB: red at the start alpha
        // 0x44 gives 0x44FF0000, the middle drops to 0x14 and the end is fully clear.
        paints.applyColor(Color.RED);
        assertEquals(0x44FF0000, paints.shadowPaint.getColor());
        assertEquals(0x14FF0000, paints.midAlpha);
        assertEquals(0x00FF0000, paints.endAlpha);
        assertEquals(Color.TRANSPARENT, paints.transparentPaint.getColor());
        // Changing fillPaint's style leaves erasePaint as FILL, so the two are separate Paint
        // objects.
        paints.fillPaint.setStyle(Paint.Style.STROKE);
        assertEquals(Paint.Style.FILL, paints.erasePaint.getStyle());
        assertEquals(Paint.DITHER_FLAG, paints.erasePaint.getFlags() & Paint.DITHER_FLAG);
    }

    @Test
    public void insetsPadTheSheetByInitialPaddingAndBars() {
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        behavior.paddingBottomSystemWindowInsets = behavior.paddingLeftSystemWindowInsets = behavior.paddingRightSystemWindowInsets = behavior.marginTopSystemWindowInsets = true;
        behavior.peekHeight = 100;
        View view = view();
        WindowInsetsCompat insets = insets();
        // Each enabled side gets the InitialPadding value plus its bar inset: left 10 + 3 = 13,
        // right 20 + 7 = 27, bottom 16 + 48 = 64. Top keeps the view's own 5, and the top margin
        // takes the bar's 30.
        FavoriteStore listener = new FavoriteStore(16, new SheetInsetsHandler(behavior, true), new InitialPadding(10, 20, 16));
        assertSame(insets, listener.onApplyWindowInsets(view, insets));
        assertEquals(13, view.getPaddingLeft());
        assertEquals(27, view.getPaddingRight());
        assertEquals(64, view.getPaddingBottom());
        assertEquals(5, view.getPaddingTop());
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(30, margins.topMargin);
        assertEquals(0, margins.leftMargin);
        assertEquals(48, behavior.insetBottom);
        assertEquals(30, behavior.insetTop);
        assertEquals(24, behavior.gestureInsetBottom);
        // The collapsed peek height adds the bottom bar inset to the peek height: 100 + 48 = 148.
        assertEquals(148, behavior.collapsedPeekHeight);
        // A second pass still gives 64, because padding is rebuilt from InitialPadding, not from
        // the view's current padding.
        listener.onApplyWindowInsets(view, insets);
        assertEquals(64, view.getPaddingBottom());
    }

    @Test
    public void insetsFollowFlagsAndSwapSidesInRtl() {
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        behavior.paddingLeftSystemWindowInsets = behavior.paddingRightSystemWindowInsets = behavior.marginLeftSystemWindowInsets = true;
        // A view honors RTL direction only when the application declares RTL support, so the flag
        // is set first.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        View view = view();
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        new FavoriteStore(16, new SheetInsetsHandler(behavior, false), new InitialPadding(10, 20, 16))
                .onApplyWindowInsets(view, insets());
        // In RTL the start padding 10 moves to the right and the end padding 20 to the left, each
        // plus that side's inset: 20 + 3 = 23 and 10 + 7 = 17. With its flag off, bottom keeps the
        // view's 1.
        assertEquals(23, view.getPaddingLeft());
        assertEquals(17, view.getPaddingRight());
        assertEquals(1, view.getPaddingBottom());
        assertEquals(3, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
        assertEquals(0, behavior.insetBottom);
        // Here the bottom and gesture insets stay 0 in the behavior, unlike the previous test.
        assertEquals(0, behavior.gestureInsetBottom);
    }

    static View view() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setPadding(1, 5, 2, 1);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(10, 10));
        return view;
    }

    static WindowInsetsCompat insets() {
        return new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(3, 30, 7, 48))
                .setInsets(WindowInsetsCompat.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 24))
                .build();
    }

    @Test
    public void boundRangeRefusesMinAboveMax() {
        new FavoriteStore(new Bound(3), new Bound(3));
        // Equal values are accepted, so only a minimum strictly above the maximum throws.
        assertThrows(IllegalArgumentException.class, () -> new FavoriteStore(new Bound(4), new Bound(3)));
    }
}
