// Stand-in for Realm (in-memory, for the desktop JVM): the column handles of every proxy
// ("proxy.h.f" in the models). A letter is the column index in its table: e = 0, f = 1, ... Z = 47.
package io.realm.internal;

public final class Cols {
    public static final Cols ALL = new Cols();

    public final long e = 0, f = 1, g = 2, h = 3, i = 4, j = 5, k = 6, l = 7, m = 8, n = 9, o = 10, p = 11,
            q = 12, r = 13, s = 14, t = 15, u = 16, v = 17, w = 18, x = 19, y = 20, z = 21;
    public final long A = 22, B = 23, C = 24, D = 25, E = 26, F = 27, G = 28, H = 29, I = 30, J = 31, K = 32,
            L = 33, M = 34, N = 35, O = 36, P = 37, Q = 38, R = 39, S = 40, T = 41, U = 42, V = 43, W = 44,
            X = 45, Y = 46, Z = 47;

    private Cols() {
    }
}
