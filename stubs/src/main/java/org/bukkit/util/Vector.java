// Stand-in for Bukkit's Vector; like Bukkit's, add, subtract and normalize change this vector.
package org.bukkit.util;

public class Vector {
    /**
     * Private here, unlike Bukkit's protected fields.
     */
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector add(Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector normalize() {
        double length = length();
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    // In radians.
    public float angle(Vector other) {
        double cosine = (x * other.x + y * other.y + z * other.z) / (length() * other.length());
        return (float) Math.acos(Math.max(-1, Math.min(1, cosine)));
    }

    /**
     * Private here; Bukkit's Vector exposes length publicly.
     */
    private double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }
}
