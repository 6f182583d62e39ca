package app.belrovan

/**
 * Must be implemented by the activity hosting CreateAccountLogSettingsFragment (checked in
 * onAttach). The fragment calls the host through CreateAccountActivity, so nothing is declared
 * here.
 */
interface AccountLogSettingsInterface
