/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

/** A 3x4 fixed point matrix (4096 = 1.0): three rotation columns and a translation column. */
public class AffineTrans {

    private int[][] m = new int[3][4];

    public final void setIdentity() {
        set(new int[][] {{4096, 0, 0, 0}, {0, 4096, 0, 0}, {0, 0, 4096, 0}});
    }

    public final void set(int[][] values) {
        for (int i = 0; i < 3; i++) {
            System.arraycopy(values[i], 0, m[i], 0, 4);
        }
    }

    public final void set(AffineTrans a) {
        set(a.m);
    }

    /** this = a * b */
    public final void mul(AffineTrans a, AffineTrans b) {
        int[][] p = a.m, q = b.m, r = new int[3][4];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                long s = (long) p[i][0] * q[0][j] + (long) p[i][1] * q[1][j] + (long) p[i][2] * q[2][j];
                r[i][j] = (int) (s >> 12) + (j == 3 ? p[i][3] : 0);
            }
        }
        set(r);
    }

    /** A rotation by angle (4096 = a full turn) about the axis v (of length 4096). */
    public final void setRotation(Vector3D v, int angle) {
        int c = Util3D.cos(angle), s = Util3D.sin(angle), t = 4096 - c;
        int x = v.getX(), y = v.getY(), z = v.getZ();
        set(new int[][] {
            {c + f(t, x, x), f(t, x, y) - f(s, z), f(t, x, z) + f(s, y), 0},
            {f(t, x, y) + f(s, z), c + f(t, y, y), f(t, y, z) - f(s, x), 0},
            {f(t, x, z) - f(s, y), f(t, y, z) + f(s, x), c + f(t, z, z), 0}});
    }

    private static int f(int t, int a, int b) {
        return (int) (((long) t * a * b) >> 24);
    }

    private static int f(int s, int a) {
        return (int) (((long) s * a) >> 12);
    }

    /** A view matrix looking from position along look, with up as the up direction. */
    public final void lookAt(Vector3D position, Vector3D look, Vector3D up) {
        int[] z = unit(-look.getX(), -look.getY(), -look.getZ());
        int[] x = unit(up.getY() * z[2] - up.getZ() * z[1], up.getZ() * z[0] - up.getX() * z[2], up.getX() * z[1] - up.getY() * z[0]);
        int[] y = {(z[1] * x[2] - z[2] * x[1]) >> 12, (z[2] * x[0] - z[0] * x[2]) >> 12, (z[0] * x[1] - z[1] * x[0]) >> 12};
        int[][] axes = {x, y, z}, r = new int[3][4];
        for (int i = 0; i < 3; i++) {
            r[i][0] = axes[i][0];
            r[i][1] = axes[i][1];
            r[i][2] = axes[i][2];
            r[i][3] = -(int) (((long) axes[i][0] * position.getX() + (long) axes[i][1] * position.getY() + (long) axes[i][2] * position.getZ()) >> 12);
        }
        set(r);
    }

    private static int[] unit(long x, long y, long z) {
        double l = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (l == 0) {
            return new int[3];
        }
        return new int[] {(int) (x * 4096 / l), (int) (y * 4096 / l), (int) (z * 4096 / l)};
    }
}
