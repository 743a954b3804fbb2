/*
 * Static helpers that build translation matrices and test whether two vectors lie within a
 * distance.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class TransformUtil {

    private static AffineTrans translation = new AffineTrans();
    private static int[][] m = new int[3][4];

    /**
     * Returns the same static AffineTrans on every call, so a second call overwrites the first
     * result. The 4096 diagonal is the library's fixed-point 1.0.
     */
    public static final AffineTrans makeTranslation(int tx, int ty, int tz) {

        m[0][0] = 4096;
        m[0][1] = 0;
        m[0][2] = 0;
        m[0][3] = tx;

        m[1][0] = 0;
        m[1][1] = 4096;
        m[1][2] = 0;
        m[1][3] = ty;

        m[2][0] = 0;
        m[2][1] = 0;
        m[2][2] = 4096;
        m[2][3] = tz;

        translation.setIdentity();
        translation.set(m);
        return translation;
    }

    /**
     * Compares the squared length against maxDist squared to avoid a square root. The test is
     * strict: a difference of (3, 4, 0) gives true for maxDist 6 (25 < 36) but false for 5.
     * Components large enough for their squares to exceed int range overflow.
     */
    public static final boolean isWithinDistance(Vector3D a, Vector3D b, int maxDist) {
        Vector3D diff = new Vector3D(a.getX() - b.getX(), a.getY() - b.getY(), a.getZ() - b.getZ());
        int lengthSquared = diff.getX() * diff.getX() + diff.getY() * diff.getY() + diff.getZ() * diff.getZ();
        return lengthSquared < maxDist * maxDist;
    }

}
