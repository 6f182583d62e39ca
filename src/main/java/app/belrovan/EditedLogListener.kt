package app.belrovan

/**
 * The host of an EditedLogFragment; the fragment reports the edited-by-driver state to it (the
 * host is an EditedLogsActivity).
 */
interface EditedLogListener
