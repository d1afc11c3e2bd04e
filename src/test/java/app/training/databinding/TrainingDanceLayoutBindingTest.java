/*
 * Inflates the generated binding of the dance layout and checks that it comes back as its Impl
 * class, with its four views found by id and the surface view inside the dance layout. The binding
 * is stored on its root under R.id.dataBinding rather than as the plain tag, and its first rebind
 * waits for the main looper.
 */
package app.training.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elmetra.tvsport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrainingDanceLayoutBindingTest {

    @Test
    public void inflateBindsTheLayoutsFourViewsThroughTheMapper() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        TrainingDanceLayoutBinding binding = TrainingDanceLayoutBinding.inflate(inflater);

        assertTrue(binding instanceof TrainingDanceLayoutBindingImpl);
        assertEquals(R.id.danceLayout, binding.danceLayout.getId());
        assertEquals(R.id.actionButton, binding.actionButton.getId());
        assertEquals(R.id.surfaceView, binding.surfaceView.getId());
        assertEquals(R.id.responseView, binding.responseView.getId());
        assertSame(binding.danceLayout, binding.surfaceView.getParent());
        // The root's plain tag is empty after inflation; only the keyed tag holds the binding.
        assertNull(binding.getRoot().getTag());
        assertSame(binding, binding.getRoot().getTag(R.id.dataBinding));
        // invalidateAll in the constructor leaves a rebind pending until the main looper runs it
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());

        // the mapper accepts only the layout's own tag
        FrameLayout other = new FrameLayout(RuntimeEnvironment.getApplication());
        other.setTag("layout/other_0");
        // bindDefault checks the root's tag against this layout's own and throws
        // IllegalArgumentException for any other.
        assertThrows(IllegalArgumentException.class, () -> TrainingDanceLayoutBinding.bindDefault(other));
    }
}
