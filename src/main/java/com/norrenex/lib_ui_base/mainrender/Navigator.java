package com.norrenex.lib_ui_base.mainrender;

import com.norrenex.lib_ui_base.common.Vector3f;

/**
 * The camera that the renderer turns around the body at the origin. Its view direction has an
 * azimuth in the XZ plane (GetAngle; the renderer keeps the day-side sun at a fixed angle to it)
 * and an elevation. Update turns it on its own as the camera animation mode says and applies the
 * angles that the user's drag added since the last update; from the first drag step until
 * ResetRotationFreeze, the automatic turn is frozen so the planet stays under the finger.
 */
public class Navigator
{
    /** Camera animation modes, the values of the camera animation setting. */
    public static final int CAMERA_ANIMATION_TURN_AND_SWAY = 0;
    public static final int CAMERA_ANIMATION_TURN = 1;
    public static final int CAMERA_ANIMATION_STILL = 2;

    /** Radians per 33 ms step of the automatic turn. */
    private static final float TURN_SPEED = 0.0015f;
    /** Phase per step and amplitude in radians of the elevation sway. */
    private static final float SWAY_SPEED = 0.004f;
    private static final float SWAY_AMPLITUDE = 0.3f;
    /** The elevation stays clear of the poles, where the up vector would turn over. */
    private static final float MAX_ELEVATION = 1.3f;
    private static final float TWO_PI = 6.283185f;

    private float m_fAngle;
    private float m_fElevation;
    private float m_fSwayPhase;
    private float m_fAddAngleX;
    private float m_fAddAngleY;
    private boolean m_bRotationFreeze;
    private int m_iAnimationMode;

    public Navigator()
    {
        m_fAngle = 0.0f;
        m_fElevation = 0.0f;
        m_fSwayPhase = 0.0f;
        m_fAddAngleX = 0.0f;
        m_fAddAngleY = 0.0f;
        m_bRotationFreeze = false;
        m_iAnimationMode = CAMERA_ANIMATION_TURN_AND_SWAY;
    }

    /**
     * @param dForceMult elapsed time in 33 ms steps
     */
    public void Update(double dForceMult)
    {
        if (!m_bRotationFreeze && m_iAnimationMode != CAMERA_ANIMATION_STILL)
        {
            m_fAngle += TURN_SPEED * (float) dForceMult;
            if (m_iAnimationMode == CAMERA_ANIMATION_TURN_AND_SWAY)
                m_fSwayPhase = (m_fSwayPhase + SWAY_SPEED * (float) dForceMult) % TWO_PI;
        }
        m_fAngle = (m_fAngle + m_fAddAngleX) % TWO_PI;
        m_fElevation = Math.max(-MAX_ELEVATION, Math.min(MAX_ELEVATION, m_fElevation + m_fAddAngleY));
        m_fAddAngleX = 0.0f;
        m_fAddAngleY = 0.0f;
    }

    public float GetAngle()
    {
        return m_fAngle;
    }

    /**
     * Adds a drag step (azimuth, elevation in radians) for the next Update and freezes the
     * automatic turn.
     */
    public void AddAddAngles(float fAngleX, float fAngleY)
    {
        m_fAddAngleX += fAngleX;
        m_fAddAngleY += fAngleY;
        m_bRotationFreeze = true;
    }

    /**
     * Replaces the pending drag step.
     */
    public void SetAddAngles(float fAngleX, float fAngleY)
    {
        m_fAddAngleX = fAngleX;
        m_fAddAngleY = fAngleY;
    }

    public void ResetRotationFreeze()
    {
        m_bRotationFreeze = false;
    }

    public void SetCameraAnimationMode(int iMode)
    {
        m_iAnimationMode = iMode;
        if (iMode != CAMERA_ANIMATION_TURN_AND_SWAY)
            m_fSwayPhase = 0.0f;
    }

    /**
     * Fills the camera on the unit sphere: pos looks at target, the origin, along the view
     * direction, and up is perpendicular to it, toward +Y.
     */
    public void GetCameraInfoSph(Vector3f pos, Vector3f target, Vector3f up)
    {
        float fElevation = m_fElevation + SWAY_AMPLITUDE * (float) Math.sin(m_fSwayPhase);
        fElevation = Math.max(-MAX_ELEVATION, Math.min(MAX_ELEVATION, fElevation));
        float cosA = (float) Math.cos(m_fAngle);
        float sinA = (float) Math.sin(m_fAngle);
        float cosE = (float) Math.cos(fElevation);
        float sinE = (float) Math.sin(fElevation);

        pos.setX(-cosA * cosE);
        pos.setY(-sinE);
        pos.setZ(-sinA * cosE);

        target.setX(0.0f);
        target.setY(0.0f);
        target.setZ(0.0f);

        up.setX(-cosA * sinE);
        up.setY(cosE);
        up.setZ(-sinA * sinE);
    }
}
