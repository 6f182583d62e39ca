package app.host

/**
 * Screen that lists maintenance messages (MaintenanceMessageActivity); LogAdapter's rows open the
 * message details through it.
 */
interface MaintenanceHost
