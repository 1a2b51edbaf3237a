/*
 * Unit tests that fix the meaning of the geometry helpers in Intersections. rayDistance measures
 * the distance to the whole line through a ray. intersectPlane also returns hits that lie behind
 * the ray's origin. intersectsSphere treats a tangent ray as a miss, and vectorBetween points from
 * its first argument to its second. Each test builds a few points and directions by hand and
 * compares the results within a small tolerance.
 */
package app.geometry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geometry.util.Intersections.Plane;
import app.geometry.util.Intersections.Point3;
import app.geometry.util.Intersections.Ray;
import app.geometry.util.Intersections.Sphere;
import app.geometry.util.Intersections.Vector3;

import org.junit.Test;

public class IntersectionsTest {

    private static final Point3 ORIGIN = new Point3(0, 0, 0);

    @Test
    public void rayDistanceIsToTheWholeLineThroughTheRay() {
        Ray ray = new Ray(ORIGIN, new Vector3(2, 0, 0));
        // (0,3,0) lies 3 from the x axis, and (-7,0,4) lies 4 from it. The direction (2,0,0) is
        // not unit length, so the expected values also show that the result does not scale with
        // the direction's length.
        assertEquals(3f, Intersections.rayDistance(new Point3(0, 3, 0), ray), 1e-6f);
        // behind the origin counts as well
        assertEquals(4f, Intersections.rayDistance(new Point3(-7, 0, 4), ray), 1e-6f);
    }

    @Test
    public void intersectPlaneFindsTheHitInFrontAndBehind() {
        Plane floor = new Plane(ORIGIN, new Vector3(0, 1, 0));
        // A ray from (1,5,2) pointing straight down meets the plane y = 0 at (1,0,2).
        Point3 hit = Intersections.intersectPlane(new Ray(new Point3(1, 5, 2), new Vector3(0, -1, 0)), floor);
        assertEquals(1f, hit.x, 1e-6f);
        assertEquals(0f, hit.y, 1e-6f);
        assertEquals(2f, hit.z, 1e-6f);
        // This ray points up, away from the floor, yet a point at y = 0 is still returned, so a
        // negative ray parameter is accepted.
        Point3 behind = Intersections.intersectPlane(new Ray(new Point3(0, 5, 0), new Vector3(0, 1, 0)), floor);
        assertEquals(0f, behind.y, 1e-6f);
    }

    @Test
    public void sphereHitIsStrictSoATangentRayMisses() {
        Sphere sphere = new Sphere(new Point3(0, 2, 0), 2f);
        // This ray runs up the y axis through the centre (0,2,0), so it clearly crosses the
        // sphere.
        assertTrue(Intersections.intersectsSphere(sphere, new Ray(ORIGIN, new Vector3(0, 1, 0))));
        // Along the x axis from the origin the ray only touches the sphere: the nearest point to
        // the centre is exactly the radius 2 away, and strict comparison makes this a miss.
        assertFalse(Intersections.intersectsSphere(sphere, new Ray(ORIGIN, new Vector3(1, 0, 0))));
        // From (0,0,-5) along x, the line is sqrt(4 + 25), about 5.39, from the centre, which is
        // well beyond the radius 2.
        assertFalse(Intersections.intersectsSphere(sphere, new Ray(new Point3(0, 0, -5), new Vector3(1, 0, 0))));
    }

    @Test
    public void vectorBetweenPointsFromTheFirstToTheSecond() {
        // (4,0,3) minus (1,2,3) gives (3,-2,0), so the tolerance of 0 checks exact components.
        Vector3 v = Intersections.vectorBetween(new Point3(1, 2, 3), new Point3(4, 0, 3));
        assertEquals(3f, v.x, 0f);
        assertEquals(-2f, v.y, 0f);
        assertEquals(0f, v.z, 0f);
    }
}
