/*
 * Failure reasons for an import; declaration order fixes each constant's ordinal().
 */
package app.geo;

public enum ImportFailure {
    UnsupportedFormat,
    OpenStreamFailed,
    GpxRouteNotSupported,
    NoTrackPoints,
    InvalidKmz,
    ParseError,
}
