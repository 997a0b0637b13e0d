/*
 * Drives two pieces of framework-style code directly: one frame of the spring animation loop, and
 * the save of a ViewModel saved-state holder. The first test makes a registry current for this
 * thread and adds one animation that records applied values and asks to end. It then runs a single
 * frame and checks the final value, the end callback, and that the animation left the registry.
 * The second test checks that saving merges the restored bundle with each registered provider's
 * bundle under its key.
 */
package app.core

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The spring-animation frame step and the saved-state save, both on plain input. */
@RunWith(RobolectricTestRunner::class)
class FrameworkCopiesTest {
    @Test
    fun aSettledSpringTellsItsEndListenersAndLeavesTheRegistry() {
        val registry = AnimationRegistry()
        // Made this thread's registry before the frame runs.
        AnimationRegistry.perThread.set(registry)
        val applied = ArrayList<Float>()
        val animation = object : PhysicsAnimation() {
            override fun applyValue(value: Float) {
                applied.add(value)
            }
        }
        animation.spring.finalPosition = 5.0
        animation.lastFrameTime = 1L
        // With endRequested set, one frame is enough: the value lands on finalPosition 5.0 with
        // velocity 0.0, and canceled is false.
        animation.endRequested = true
        val ends = ArrayList<String>()
        animation.endListeners.add(PhysicsAnimation.EndListener { a, canceled, value, velocity ->
            ends.add("${a === animation} $canceled $value $velocity")
        })
        registry.animations.add(animation)

        AnimationFrameCallback(FrameScheduler(registry.dispatcher)).doFrame(0L)

        assertEquals(listOf(5f), applied)
        assertEquals(listOf("true false 5.0 0.0"), ends)
        assertEquals(0, registry.animations.size)
    }

    @Test
    fun savingWritesEachRegisteredEntryBesideTheRestoredState() {
        val state = ViewModelSavedState(StateRegistry(), object : StoreOwner {})
        state.restoredState = Bundle().apply { putString("old", "kept") }
        (state.provider.getValue() as StateMap).entries["handle"] = StateProvider { Bundle().apply { putInt("count", 3) } }

        // The result keeps the restored key old and adds the provider's bundle under handle.
        val saved = state.saveState()

        assertEquals("kept", saved.getString("old"))
        assertEquals(3, saved.getBundle("handle")!!.getInt("count"))
    }
}
