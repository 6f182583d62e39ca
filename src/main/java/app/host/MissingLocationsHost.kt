package app.host

/**
 * Screen that lists the events missing a location (MissingLocationsActivity); LogAdapter's rows
 * open MissingLocationDialogFragment through it.
 */
interface MissingLocationsHost
