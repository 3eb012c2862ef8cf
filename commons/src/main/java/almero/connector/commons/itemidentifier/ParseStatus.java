package almero.connector.commons.itemidentifier;

/** Describes the status of a parsed itemIdentifier */
enum ParseStatus {
    /**
     * Parsed and accepted by the filter; the only status whose result can be read.
     */
    SUPPORTED, // item identifier was parsed and supported by the filter
    IGNORED, // item identifier was valid but not handled by filter of this phase
    INVALID, // item identifier could not be parsed
}
