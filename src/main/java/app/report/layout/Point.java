/*
 * Mutable coordinate in PDF points; the copy constructor lets a cursor move without shifting a
 * placed item.
 */
package app.report.layout;

public class Point {
    public Point(float x, float y) {this.x = x; this.y = y;}
    public Point() {}
    public float x, y;
    public Point (Point other) {this.x = other.x; this.y = other.y;}
    public Point minus (Point other) {
        return new Point(this.x - other.x, this.y - other.y);
    }
}
