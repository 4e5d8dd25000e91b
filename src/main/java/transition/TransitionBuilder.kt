/*
 * Both values start at 0: no duration and no delay unless set.
 */
package transition

/** Collects a style transition's duration and delay, in milliseconds. */
class TransitionBuilder {
    var duration = 0L
    var delay = 0L
}
