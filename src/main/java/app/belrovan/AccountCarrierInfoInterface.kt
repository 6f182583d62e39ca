package app.belrovan

/**
 * Must be implemented by the activity hosting CreateAccountCarrierFragment (checked in onAttach).
 * The fragment reads and writes the host's fields through CreateAccountActivity, so nothing is
 * declared here.
 */
interface AccountCarrierInfoInterface
