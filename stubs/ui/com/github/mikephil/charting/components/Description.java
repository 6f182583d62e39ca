// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. The app only switches the description off, and sets no text, so nothing is drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
