// Stand-in for the Bukkit/Paper server API.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
    private double x, y, z;
    private float yaw, pitch;

    /**
     * Holds no world, unlike Bukkit's Location constructors.
     */
    public Location(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }

    public Location add(Vector v) {
        x += v.getX();
        y += v.getY();
        z += v.getZ();
        return this;
    }

    public Vector getDirection() {
        double h = Math.toRadians(yaw), v = Math.toRadians(pitch);
        return new Vector(-Math.sin(h) * Math.cos(v), -Math.sin(v), Math.cos(h) * Math.cos(v));
    }

    @Override
    public Location clone() { return new Location(x, y, z, yaw, pitch); }

    @Override
    public String toString() { return String.format("%.2f %.2f %.2f yaw %.1f pitch %.1f", x, y, z, yaw, pitch); }
}
