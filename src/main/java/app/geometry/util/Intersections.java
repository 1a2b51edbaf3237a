/*
 * Plain 3D geometry values and the ray tests built on them. Point3 positions combine with Vector3
 * offsets through plus, and vectorBetween turns two points into a vector. rayDistance,
 * intersectPlane and intersectsSphere work through dot and cross products on those vectors. Each
 * method that yields a point, vector or disc builds a new object rather than changing its inputs.
 * The shape classes only hold their constructor values, and of them only Plane and Sphere are used
 * by the tests here.
 */
package app.geometry.util;

public class Intersections {

    public static float rayDistance(Point3 point, Ray ray) {
        // The ray is treated as an infinite line, so points behind the origin are measured too.
        // The vectors from origin and origin + direction to the point span a parallelogram. Its
        // area, the cross product's length, equals |direction| times the perpendicular distance.
        // Example: origin (0,0,0), direction (1,0,0), point (0,2,0) gives (0,2,0) × (-1,2,0) =
        // (0,0,2), so 2 / 1 = 2. A zero direction gives 0 / 0, which is NaN.
        Vector3 oppositeVector1 = vectorBetween(ray.origin, point);
        Point3 secondPoint = ray.origin.plus(ray.direction);
        Vector3 oppositeVector2 = vectorBetween(secondPoint, point);
        Vector3 area = oppositeVector1.cross(oppositeVector2);
        return area.length() / ray.direction.length();
    }

    public static Point3 intersectPlane(Ray ray, Plane plane) {
        Vector3 oppositeVector = vectorBetween(ray.origin, plane.origin);
        // Solves for the t at which (origin + t·direction − plane.origin)·normal = 0. Example:
        // origin (0,0,0), direction (0,-1,0), and a plane through (0,-5,0) with normal (0,1,0)
        // give -5 / -1 = 5, which is the point (0,-5,0). A direction parallel to the plane divides
        // by zero, and a negative t gives a point behind the origin.
        float distance = oppositeVector.dot(plane.normal) / ray.direction.dot(plane.normal);
        return ray.origin.plus(ray.direction.scale(distance));
    }

    public static boolean intersectsSphere(Sphere sphere, Ray ray) {
        // The comparison is strict, so a ray exactly tangent to the sphere does not count.
        return rayDistance(sphere.center, ray) < sphere.radius;
    }

    public static Vector3 vectorBetween(Point3 from, Point3 to) {
        return new Vector3(
            to.x - from.x,
            to.y - from.y,
            to.z - from.z
        );
    }

    public static class Capsule {
        public final Point3 start;
        public final float radius;
        public final float length;

        public Capsule(Point3 start, float radius, float length) {
            this.start = start;
            this.radius = radius;
            this.length = length;
        }

    }

    public static class Point3 {
        public final float x;
        public final float y;
        public final float z;
        public Point3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

	    public Point3 plus(Vector3 plus) {
            return new Point3(
                this.x + plus.x,
                this.y + plus.y,
                this.z + plus.z
            );
	    }

	    public Point3 offsetY(float offset) {
	        return new Point3(this.x, this.y + offset, this.z);
        }

    }

    public static class Vector3 {
        /**
         * Unlike Point3, these components are not final, though every method below returns a new
         * vector.
         */
        public float x;
        public float y;
        public float z;
        public Vector3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float dot(Vector3 dot) {
            return x * dot.x + y * dot.y + z * dot.z;
        }

        public float length() {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }

        /**
         * Right-handed: (1,0,0) × (0,1,0) gives (0,0,1).
         */
        public Vector3 cross(Vector3 cross) {
            return new Vector3(
                    y * cross.z - z * cross.y,
                    z * cross.x - x * cross.z,
                    x * cross.y - y * cross.x
            );
        }

        public Vector3 scale(float scale) {
            return new Vector3(x * scale, y * scale, z * scale);
        }
    }

    public static class Plane {
        public final Point3 origin;
        public final Vector3 normal;

        public Plane(Point3 origin, Vector3 normal) {
            this.origin = origin;
            this.normal = normal;
        }

    }

    public static class Sphere {
        public final Point3 center;
        public final float radius;

        public Sphere(Point3 center, float radius) {
            this.center = center;
            this.radius = radius;
        }

    }

    public static class Ray {
        public final Point3 origin;
        public final Vector3 direction;

        public Ray(Point3 origin, Vector3 direction) {
            this.origin = origin;
            this.direction = direction;
        }

    }

    public static class Cylinder {
        public final Point3 base;
        public final float radius;
        public final float height;

        public Cylinder(Point3 base, float radius, float height) {
            this.base = base;
            this.radius = radius;
            this.height = height;
        }
    }

    public static class Disc {
        public final Point3 center;
        public final float radius;

        public Disc(Point3 center, float radius) {
            this.center = center;
            this.radius = radius;
        }

        /**
         * Keeps the same center and multiplies only the radius: radius 2 scaled by 1.5 gives 3.
         */
        public Disc scaled(float scale){
            return new Disc(center, radius * scale);
        }

    }

    public static class Circle {
	    public final Point3 center;
	    public final float radius;
	    public Circle(Point3 center, float radius) {
		    this.center = center;
		    this.radius = radius;
	    }
    }

}
