/*
 * Solves the spring in closed form with unit mass, so a step of any length lands on the exact
 * trajectory. The natural frequency is sqrt(stiffness), and dampingRatio picks the over-damped,
 * critically damped or under-damped branch.
 */
package spring

import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A damped spring pulling towards [finalPosition]: updateValues advances a value and velocity by a
 * time step with the closed-form solution of the damped oscillator. A motion is at rest once its
 * speed is under [velocityThreshold] and its distance to the end under [valueThreshold].
 */
class SpringModel(
    var finalPosition: Double,
    private val stiffness: Double = 1500.0,
    private val dampingRatio: Double = 0.5,
) {
    class MassState(val value: Float, val velocity: Float)

    var valueThreshold = 0.001f
    /**
     * At the default valueThreshold of 0.001, the speed threshold is 0.0625 per second.
     */
    val velocityThreshold: Float get() = valueThreshold * 62.5f

    /** [deltaT] is in milliseconds. */
    fun updateValues(value: Double, velocity: Double, deltaT: Long): MassState {
        // A 16 ms frame becomes 0.016 s.
        val t = deltaT / 1000.0
        // The default stiffness of 1500 gives about 38.7 rad/s.
        val w0 = sqrt(stiffness)
        // Solved on the offset from the end position, which decays to 0.
        val x0 = value - finalPosition
        val x: Double
        val v: Double
        if (dampingRatio > 1.0) {
            // Two real, negative rates, so the motion decays and crosses the end at most once.
            val root = w0 * sqrt(dampingRatio * dampingRatio - 1)
            val gPlus = -dampingRatio * w0 + root
            val gMinus = -dampingRatio * w0 - root
            val b = (gMinus * x0 - velocity) / (gMinus - gPlus)
            val a = x0 - b
            x = a * exp(gMinus * t) + b * exp(gPlus * t)
            v = a * gMinus * exp(gMinus * t) + b * gPlus * exp(gPlus * t)
        } else if (dampingRatio == 1.0) {
            val b = velocity + w0 * x0
            val decay = exp(-w0 * t)
            x = (x0 + b * t) * decay
            v = (x0 + b * t) * decay * -w0 + b * decay
        } else {
            // At the default ratio of 0.5, wd is about 33.5 rad/s and the envelope decays as
            // exp(-19.4 t).
            val wd = w0 * sqrt(1 - dampingRatio * dampingRatio)
            val b = (dampingRatio * w0 * x0 + velocity) / wd
            val decay = exp(-dampingRatio * w0 * t)
            x = decay * (x0 * cos(wd * t) + b * sin(wd * t))
            v = x * -dampingRatio * w0 + decay * (-wd * x0 * sin(wd * t) + wd * b * cos(wd * t))
        }
        // The offset is shifted back to an absolute position.
        return MassState((x + finalPosition).toFloat(), v.toFloat())
    }
}
