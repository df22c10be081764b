/*
 * Mutable three-component float vector with arithmetic, dot and cross products, and rotation about
 * an axis. AddVector, MinusVector, MultiplyVector, Normalize and RotateVectorCC return a new
 * Vector3f and leave both operands unchanged, while CrossIn and NormalizeIn overwrite this
 * instance. Component access goes through the getters and setters, except in Length and Lengthd,
 * which read the fields directly.
 */
package com.norrenex.lib_ui_base.common;

public class Vector3f
{
    private float m_fX;
    private float m_fY;
    private float m_fZ;

    //Constructors
    public Vector3f ()
    {
        setX(0f);
        setY(0f);
        setZ(0f);
    }

    public Vector3f(float x, float y, float z)
    {
        setX(x);
        setY(y);
        setZ(z);
    }

    /**
     * Copies the three components, so later changes to either vector do not affect the other; a
     * null source throws NullPointerException.
     */
    public Vector3f (Vector3f sourceVector)
    {
        setX(sourceVector.getX());
        setY(sourceVector.getY());
        setZ(sourceVector.getZ());
    }

    public Vector3f AddVector (Vector3f other)
    {
        return new Vector3f(this.getX () + other.getX (),
                            this.getY () + other.getY (),
                            this.getZ () + other.getZ ());
    }

    /**
     * Replaces this vector with this × other. The results go into temporaries first because
     * writing X before computing Y and Z would feed the new X into the later terms. Example:
     * (1,0,0) × (0,1,0) gives (0,0,1).
     */
    public void CrossIn (Vector3f other)
    {
        /*
        (u2*v3 - u3*v2)
        (u3*v1 - u1*v3)
        (u1*v2 - u2*v1)
        */
        float tempX = (getY () * other.getZ () - (getZ () * other.getY ()));
        float tempY = (getZ () * other.getX () - (getX () * other.getZ ()));
        float tempZ = (getX () * other.getY () - (getY () * other.getX ()));

        setX (tempX);
        setY (tempY);
        setZ (tempZ);
    }

    public float Dot (Vector3f other)
    {
        return getX () * other.getX () + getY () * other.getY () + getZ () * other.getZ ();
    }

    /**
     * Casting the first factor of each product to double makes the multiplications and the sum run
     * in double, unlike Dot, which rounds to float at each step.
     */
    public double Dotd (Vector3f other)
    {
        return (double)getX () * other.getX () + (double)getY () * other.getY () + (double)getZ () * other.getZ ();
    }

    public float Length ()
    {
        return (float) Math.sqrt(m_fX*m_fX + m_fY*m_fY + m_fZ*m_fZ);
    }

    public double Lengthd ()
    {
        // The squares and their sum are still computed in float; only the square root is done in
        // double.
        return  Math.sqrt(m_fX*m_fX + m_fY*m_fY + m_fZ*m_fZ);
    }

    public Vector3f MinusVector ()
    {
        return new Vector3f (-getX(), -getY(), -getZ());
    }

    public Vector3f MinusVector (Vector3f other)
    {
        return new Vector3f (getX () - other.getX (),
                            getY () - other.getY (),
                            getZ () - other.getZ ());
    }

    public Vector3f MultiplyVector (float c)
    {
        return new Vector3f(getX()*c, getY()*c, getZ()*c);
    }

    /**
     * Component-wise product, not a dot or cross product: (1,2,3) with (4,5,6) gives (4,10,18).
     */
    public Vector3f MultiplyVector (Vector3f other)
    {
        return new Vector3f(this.getX()*other.getX(), this.getY()*other.getY(), this.getZ()*other.getZ());
    }

    /**
     * Divides each component by Length. A zero vector gives 0/0, so every component becomes NaN.
     */
    public Vector3f Normalize()
    {
        float length = Length();
        return new Vector3f(getX() / length, getY() / length, getZ() / length);
    }

    /**
     * The length is taken once, before any component changes, so all three components use the same
     * divisor.
     */
    public void NormalizeIn()
    {
        float length = Length();
        setX(getX() / length);
        setY(getY() / length);
        setZ(getZ() / length);
    }

    /**
     * Rotates this vector by angle radians about edge using Rodrigues' formula: v·cos + (n×v)·sin
     * + n·(n·v)·(1−cos). edge is not normalized here, so it must be unit length for a pure
     * rotation. Example: (1,0,0) about (0,0,1) by π/2 gives dot 0, then x = 0 and y = 1, so the
     * result is (0,1,0). The work is done in double and narrowed to float only at the end.
     */
    public Vector3f RotateVectorCC(Vector3f edge, double angle)
    {
        double vx = getX();
        double vy = getY();
        double vz = getZ();

        double nx = edge.getX();
        double ny = edge.getY();
        double nz = edge.getZ();

        double dotProduct = nx * vx + ny * vy + nz * vz;

        double vPrimeX = nx * dotProduct * (1 - Math.cos (angle))
                + vx * Math.cos (angle) + (-nz * vy + ny * vz) * Math.sin (angle);

        double vPrimeY = ny * dotProduct * (1 - Math.cos (angle))
                + vy * Math.cos (angle) + (nz * vx - nx * vz) * Math.sin (angle);

        double vPrimeZ = nz * dotProduct * (1 - Math.cos (angle))
                + vz * Math.cos (angle) + (-ny * vx + nx * vy) * Math.sin (angle);

        return new Vector3f((float)vPrimeX, (float)vPrimeY, (float)vPrimeZ);
    }

    /**
     * Returns only the X term of RotateVectorCC, using the same expression; the _Y and _Z variants
     * below do the same for their axes.
     */
    public float RotateVectorCC_X(Vector3f edge, double angle)
    {
        double vx = getX();
        double vy = getY();
        double vz = getZ();

        double nx = edge.getX();
        double ny = edge.getY();
        double nz = edge.getZ();

        double dotProduct = nx * vx + ny * vy + nz * vz;

        double vPrimeX = nx * dotProduct * (1 - Math.cos (angle))
                + vx * Math.cos (angle) + (-nz * vy + ny * vz) * Math.sin (angle);

        return (float)vPrimeX;
    }

    public float RotateVectorCC_Y(Vector3f edge, double angle)
    {
        double vx = getX();
        double vy = getY();
        double vz = getZ();

        double nx = edge.getX();
        double ny = edge.getY();
        double nz = edge.getZ();

        double dotProduct = nx * vx + ny * vy + nz * vz;

        double vPrimeY = ny * dotProduct * (1 - Math.cos (angle))
                + vy * Math.cos (angle) + (nz * vx - nx * vz) * Math.sin (angle);

        return (float)vPrimeY;
    }

    public float RotateVectorCC_Z(Vector3f edge, double angle)
    {
        double vx = getX();
        double vy = getY();
        double vz = getZ();

        double nx = edge.getX();
        double ny = edge.getY();
        double nz = edge.getZ();

        double dotProduct = nx * vx + ny * vy + nz * vz;

        double vPrimeZ = nz * dotProduct * (1 - Math.cos (angle))
                + vz * Math.cos (angle) + (-ny * vx + nx * vy) * Math.sin (angle);

        return (float)vPrimeZ;
    }

    //Accessor functions
    public float getX ()
    {
        return m_fX;
    }

    public float getY ()
    {
        return m_fY;
    }

    public float getZ ()
    {
        return m_fZ;
    }

    //Modifiers
    public void setX (float fX)
    {
        m_fX = fX;
    }

    public void setY (float fY)
    {
        m_fY = fY;
    }

    public void setZ (float fZ)
    {
        m_fZ = fZ;
    }
}
