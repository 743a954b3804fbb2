/*
 * Builds a camera transform for the micro3d API: a lookAt view matrix multiplied by a model matrix
 * made from per-axis rotations and per-axis translations. Each setter stores its rotation or
 * offset in its own AffineTrans, and computeMatrix combines them on demand, so the setters may run
 * in any order before it. Values use the library's fixed-point scale, where 4096 is 1.0 for matrix
 * entries and one full turn for angles. The eye, center and up vectors are the caller's own
 * objects, kept by reference and edited in place.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CameraTransform {

    /** 3×4 transformation matrix */
    int[][] matrix = new int[3][4];
    private Vector3D eye, center, up;
    private AffineTrans offsetX, offsetY, offsetZ;
    private AffineTrans rotationX, rotationY, rotationZ;
    private AffineTrans translation = new AffineTrans();
    private AffineTrans rotation = new AffineTrans();
    private AffineTrans modelMatrix = new AffineTrans();
    AffineTrans view;

    /**
     * Starts every transform at identity, so computeMatrix gives a plain lookAt until setters run.
     * The three vectors are stored without copying, so the later setters and moveEyeZ change the
     * caller's objects.
     */
    CameraTransform(Vector3D eye, Vector3D center, Vector3D up) {
        offsetX = new AffineTrans();
        offsetX.setIdentity();
        offsetY = new AffineTrans();
        offsetY.setIdentity();
        offsetZ = new AffineTrans();
        offsetZ.setIdentity();

        rotationX = new AffineTrans();
        rotationX.setIdentity();
        rotationY = new AffineTrans();
        rotationY.setIdentity();
        rotationZ = new AffineTrans();
        rotationZ.setIdentity();

        translation.setIdentity();
        rotation.setIdentity();
        modelMatrix.setIdentity();
        view = new AffineTrans();
        view.setIdentity();

        this.eye = eye;
        this.center = center;
        this.up = up;
    }

    /**
     * Returns all rotations and offsets to identity; eye, center and up are left as they are.
     */
    public final void reset() {
        offsetX.setIdentity();
        offsetY.setIdentity();
        offsetZ.setIdentity();

        rotationX.setIdentity();
        rotationY.setIdentity();
        rotationZ.setIdentity();

        translation.setIdentity();
        rotation.setIdentity();
        modelMatrix.setIdentity();
        view.setIdentity();
    }

    public final void setRotationX(int angleDeg) {
        rotationX.setIdentity();
        // Wraps to one turn, then converts to the 4096-per-turn scale with truncation: 90 gives
        // 1024, 450 also gives 1024, -90 gives -1024, and 1 gives 11.
        int deg = angleDeg % 360;
        int fixed = (deg * 4096) / 360;
        rotationX.setRotation(new Vector3D(4096, 0, 0), fixed);
    }

    public final void setRotationY(int angleDeg) {
        rotationY.setIdentity();
        int deg = angleDeg % 360;
        int fixed = (deg * 4096) / 360;
        rotationY.setRotation(new Vector3D(0, 4096, 0), fixed);
    }

    public final void setRotationZ(int angleDeg) {
        rotationZ.setIdentity();
        int deg = angleDeg % 360;
        int fixed = (deg * 4096) / 360;
        rotationZ.setRotation(new Vector3D(0, 0, 4096), fixed);
    }

    public final void setOffsetX(int tx) {
        // Identity rotation with tx in the X translation column; the Y and Z setters differ only
        // in which column holds the value.
        matrix[0][0] = 4096;
        matrix[0][1] = 0;
        matrix[0][2] = 0;
        matrix[0][3] = tx;

        matrix[1][0] = 0;
        matrix[1][1] = 4096;
        matrix[1][2] = 0;
        matrix[1][3] = 0;

        matrix[2][0] = 0;
        matrix[2][1] = 0;
        matrix[2][2] = 4096;
        matrix[2][3] = 0;

        offsetX.setIdentity();
        offsetX.set(matrix);
    }

    public final void setOffsetY(int ty) {
        matrix[0][0] = 4096;
        matrix[0][1] = 0;
        matrix[0][2] = 0;
        matrix[0][3] = 0;

        matrix[1][0] = 0;
        matrix[1][1] = 4096;
        matrix[1][2] = 0;
        matrix[1][3] = ty;

        matrix[2][0] = 0;
        matrix[2][1] = 0;
        matrix[2][2] = 4096;
        matrix[2][3] = 0;

        offsetY.setIdentity();
        offsetY.set(matrix);
    }

    public final void setOffsetZ(int tz) {
        matrix[0][0] = 4096;
        matrix[0][1] = 0;
        matrix[0][2] = 0;
        matrix[0][3] = 0;

        matrix[1][0] = 0;
        matrix[1][1] = 4096;
        matrix[1][2] = 0;
        matrix[1][3] = 0;

        matrix[2][0] = 0;
        matrix[2][1] = 0;
        matrix[2][2] = 4096;
        matrix[2][3] = tz;

        offsetZ.setIdentity();
        offsetZ.set(matrix);
    }

    /**
     * Rebuilds the result from the stored parts on every call as view = lookAt · (Rx·Ry·Rz) ·
     * (Tx·Ty·Tz). It returns the view field itself, so a caller holding the result sees it
     * replaced by the next call.
     */
    public final AffineTrans computeMatrix() {
        // Clears the accumulators first; without this, each call would multiply onto the previous
        // result.
        view.setIdentity();
        rotation.setIdentity();
        translation.setIdentity();
        modelMatrix.setIdentity();

        view.lookAt(eye, center, up);

        rotation.mul(rotation, rotationX);
        rotation.mul(rotation, rotationY);
        rotation.mul(rotation, rotationZ);

        translation.mul(translation, offsetX);
        translation.mul(translation, offsetY);
        translation.mul(translation, offsetZ);

        modelMatrix.mul(modelMatrix, rotation);
        modelMatrix.mul(modelMatrix, translation);

        view.mul(view, modelMatrix);
        return view;

    }

    public final void moveEyeZ(int dz) {
        eye.setZ(eye.getZ() + dz);
    }

    /**
     * Copies components instead of replacing the reference, so the vector handed to the
     * constructor stays the one in use.
     */
    public final void setEye(Vector3D v) {
        eye.setX(v.getX());
        eye.setY(v.getY());
        eye.setZ(v.getZ());
    }

    public final void setUp(Vector3D v) {
        up.setX(v.getX());
        up.setY(v.getY());
        up.setZ(v.getZ());
    }

    public final void setCenter(Vector3D v) {
        this.center.setX(v.getX());
        this.center.setY(v.getY());
        this.center.setZ(v.getZ());
    }

    /**
     * After this, any later call except release itself throws NullPointerException.
     */
    public final void release() {
        view = null;
        offsetX = null;
        offsetY = null;
        offsetZ = null;
        rotationX = null;
        rotationY = null;
        rotationZ = null;
        modelMatrix = null;
        eye = null;
        center = null;
        up = null;

        matrix = null;
    }

}
