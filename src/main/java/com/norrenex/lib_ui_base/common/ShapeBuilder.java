/*
 * Generates mesh data for a flat ring, a UV sphere and a cube as plain Java arrays. Ring and
 * sphere vertices are interleaved floats, 8 per vertex (position, a second 3-float vector, then
 * two texture coordinates), or 14 per vertex for the tangent sphere, which appends a tangent and a
 * bitangent. Each shape has a fill-in method that writes into a caller's array and a wrapper that
 * allocates one sized by the matching Get...Count method, so the counts and the loops must change
 * together. The index builders name vertices by their place in the matching vertex buffer, while
 * CreateSphere expands the same grid into a triangle list with no indices.
 */
package com.norrenex.lib_ui_base.common;

public class ShapeBuilder {
	/**
	 * Writes 6 indices per step for 720 steps: triangles (2i, 2i+1, 2i+2) and (2i+2, 2i+3, 2i+1),
	 * joining inner vertex i and outer vertex i to their neighbours at step i+1. The array needs
	 * at least GetRingIndexCount() (4320) entries, and the highest index written is 1441, the last
	 * of the 1442 vertices CreateRingVrt produces.
	 */
	public static void CreateRingIdx(short[] a_rout) {
		int iIdx = 0;
		for (int i = 0; i < 720; i++) {
			// iIdx grows by 2 per step, so 3 * iIdx equals 6 * i; for i = 1, iIdx is 2 and the
			// step writes 2, 3, 4, 4, 5, 3 starting at offset 6.
			int ibufIdx = 3 * iIdx;
			a_rout[ibufIdx] = (short) (iIdx++);
			a_rout[ibufIdx + 1] = (short) iIdx;
			a_rout[ibufIdx + 2] = (short) (iIdx + 1);
			a_rout[ibufIdx + 3] = (short) (iIdx + 1);
			a_rout[ibufIdx + 4] = (short) (iIdx + 2);
			// The post-increment writes the old value, the outer vertex of this step, and leaves
			// iIdx two past where the step began.
			a_rout[ibufIdx + 5] = (short) (iIdx++);
		} // 720
	}

	public static short[] CreateRingIdx() {
		final short[] data = new short[GetRingIndexCount()];
		CreateRingIdx(data);
		return data;
	}

	/**
	 * Writes 721 pairs of vertices, inner then outer, at half-degree steps; step 720 lands on 360
	 * degrees and repeats the step-0 positions with v = 1 instead of 0, so the texture wraps on
	 * its own vertices. Positions lie in the y = 0 plane, components 3-5 copy the position,
	 * component 6 is 0 on the inner edge and 1 on the outer, and component 7 is i / 720. The
	 * buffer needs GetRingVrtBufElementsCount() (11536) floats.
	 */
	public static void CreateRingVrt(float a_fInnerR, float a_fOuterR, float[] a_vrtBuf) {
		for (int i = 0; i <= 720; i++) {
			// two vertices (inner and outer) per step
			int iVertexCount = VERTEX_DATA_COMPONENT_COUNT * 2;
			int iBufIdx = iVertexCount * i;

			// For i = 180 the angle is 90 degrees, so the inner vertex comes out at about (0, 0,
			// innerR).
			float fAngle = 0.5f * i * 3.141593f / 180.0f;
			a_vrtBuf[iBufIdx] = (float) (a_fInnerR * Math.cos(fAngle));
			a_vrtBuf[iBufIdx + 2] = (float) (a_fInnerR * Math.sin(fAngle));
			a_vrtBuf[iBufIdx+1] = 0.0f;

			// These copies read the position just written, so they must stay after the three
			// position writes.
			a_vrtBuf[iBufIdx + 3] = a_vrtBuf[iBufIdx];
			a_vrtBuf[iBufIdx + 4] = a_vrtBuf[iBufIdx+1];
			a_vrtBuf[iBufIdx + 5] = a_vrtBuf[iBufIdx + 2];
			a_vrtBuf[iBufIdx + 6] = 0.0f;
			a_vrtBuf[iBufIdx + 7] = i / 720.0f; // v

			// Moves to the outer vertex of the same pair, 8 floats further on.
			iBufIdx += VERTEX_DATA_COMPONENT_COUNT;
			a_vrtBuf[iBufIdx] = (float) (a_fOuterR * Math.cos(fAngle));
			a_vrtBuf[iBufIdx + 2] = (float) (a_fOuterR * Math.sin(fAngle));
			a_vrtBuf[iBufIdx+1] = 0.0f;

			a_vrtBuf[iBufIdx + 3] = a_vrtBuf[iBufIdx];
			a_vrtBuf[iBufIdx + 4] = a_vrtBuf[iBufIdx+1];
			a_vrtBuf[iBufIdx + 5] = a_vrtBuf[iBufIdx + 2];
			a_vrtBuf[iBufIdx + 6] = 1.0f;
			a_vrtBuf[iBufIdx + 7] = i / 720.0f;  // v
		}
	}

	public static float[] CreateRingVrt(float a_fInnerR, float a_fOuterR) {
		final float[] data = new float[GetRingVrtBufElementsCount()];
		CreateRingVrt(a_fInnerR, a_fOuterR, data);
		return data;
	}

	/**
	 * Builds the same 65-ring by 129-column grid as CreateSphereVrt in a temporary array, then
	 * copies vertices out as a plain triangle list of 63 * 128 * 2 triangles, 3 vertices and 8
	 * floats each, 387072 floats in all.
	 */
	public static float[] CreateSphere(float a_fRadius) {
		int fb_data_count  = (65 * 129) * VERTEX_DATA_COMPONENT_COUNT;
		float[] a_tmpBuf = new float[fb_data_count];

		Vector3f v3D = new Vector3f();
		// Ring 0 is the pole at y = radius (v = 0) and ring 64 the pole near y = -radius (v = 1);
		// for ring 32, v = 0.5, so y is about 0 and the ring radius about a_fRadius.
		for (int iRing = 0; iRing <= 64; iRing++) {
			float v = iRing / 64.0f;
			float y = (float) (a_fRadius * Math.cos(v * 3.141593f));
			float fRadiusOfRing = (float) (a_fRadius * Math.sin(v * 3.141593f));
			for (int iLng = 0; iLng <= 128; iLng++) {
				float u = iLng / 128.0f;
				float fLanAngle = u * 3.141593f * 2.0f;
				// The closing column uses angle 0 rather than u times two pi, so its position
				// matches column 0 while u is 1, giving the texture seam its own vertices.
				if (iLng == 128) {
					fLanAngle = 0.0f;
					u = 1.0f;
				}
				int iBufIdx = VERTEX_DATA_COMPONENT_COUNT * (iRing * 129 + iLng);
				a_tmpBuf[iBufIdx] = (float) (fRadiusOfRing * Math.sin(fLanAngle)); // x
				a_tmpBuf[iBufIdx+1] = y; // y
				a_tmpBuf[iBufIdx+2] = (float) (fRadiusOfRing * Math.cos(fLanAngle)); // z

				if (iLng == 128) {
					// Copies x and z from column 0 of the same ring, so the seam column repeats
					// that column's position exactly.
					a_tmpBuf[iBufIdx] = a_tmpBuf[VERTEX_DATA_COMPONENT_COUNT * (iRing * 129)]; // x
					a_tmpBuf[iBufIdx+2] = a_tmpBuf[VERTEX_DATA_COMPONENT_COUNT * (iRing * 129) + 2]; // z
				}

				// Components 3-5 take the position passed through Vector3f.NormalizeIn, and 6-7
				// hold u = iLng / 128 and v = iRing / 64.
				v3D.setX(a_tmpBuf[iBufIdx]);
				v3D.setY(a_tmpBuf[iBufIdx+1]);
				v3D.setZ(a_tmpBuf[iBufIdx+2]);
				v3D.NormalizeIn();
				a_tmpBuf[iBufIdx+3] = v3D.getX(); // vector.x
				a_tmpBuf[iBufIdx+4] = v3D.getY(); // vector.y
				a_tmpBuf[iBufIdx+5] = v3D.getZ(); // vector.z
				a_tmpBuf[iBufIdx+6] = u;
				a_tmpBuf[iBufIdx+7] = v;
			}
		}

		// Sized for two triangles per quad over 63 * 128 quads: the top row of quads drops its
		// upper triangle and the bottom row its lower one, since each of those has two corners on
		// a pole.
		float[] a_foutBuf = new float[(63*128*2) * 3 * VERTEX_DATA_COMPONENT_COUNT];

		// Counts output vertices; each triangle written advances it by 3.
		int iSeqNumber = 0;
		for (int iRing = 0; iRing < 64; iRing++) {
			short curRingOffset = (short) (iRing * 129);
			short nextRingOffset = (short) ((iRing + 1) * 129);
			for (int iLng = 0; iLng < 128; iLng++) {
				// Upper triangle lt, rt, rb of the quad; skipped on ring 0, where lt and rt both
				// sit on the pole.
				if (iRing > 0) {
					int iNewOutIdx = iSeqNumber; // lt
					int iSrcIndex = (curRingOffset + iLng); // lt

					int iNewOutIdxOffset = VERTEX_DATA_COMPONENT_COUNT * (iNewOutIdx);
					int iSrcIndexOffset = VERTEX_DATA_COMPONENT_COUNT * (iSrcIndex);

					a_foutBuf[iNewOutIdxOffset] = a_tmpBuf[iSrcIndexOffset];
					a_foutBuf[iNewOutIdxOffset+1] = a_tmpBuf[iSrcIndexOffset+1];
					a_foutBuf[iNewOutIdxOffset+2] = a_tmpBuf[iSrcIndexOffset+2];
					a_foutBuf[iNewOutIdxOffset+3] = a_tmpBuf[iSrcIndexOffset+3];
					a_foutBuf[iNewOutIdxOffset+4] = a_tmpBuf[iSrcIndexOffset+4];
					a_foutBuf[iNewOutIdxOffset+5] = a_tmpBuf[iSrcIndexOffset+5];
					a_foutBuf[iNewOutIdxOffset+6] = a_tmpBuf[iSrcIndexOffset+6];
					a_foutBuf[iNewOutIdxOffset+7] = a_tmpBuf[iSrcIndexOffset+7];

					iNewOutIdx = iSeqNumber + 1; // rt
					iSrcIndex = (curRingOffset + iLng+1); // rt

					iNewOutIdxOffset = VERTEX_DATA_COMPONENT_COUNT * (iNewOutIdx);
					iSrcIndexOffset = VERTEX_DATA_COMPONENT_COUNT * (iSrcIndex);

					a_foutBuf[iNewOutIdxOffset] = a_tmpBuf[iSrcIndexOffset];
					a_foutBuf[iNewOutIdxOffset+1] = a_tmpBuf[iSrcIndexOffset+1];
					a_foutBuf[iNewOutIdxOffset+2] = a_tmpBuf[iSrcIndexOffset+2];
					a_foutBuf[iNewOutIdxOffset+3] = a_tmpBuf[iSrcIndexOffset+3];
					a_foutBuf[iNewOutIdxOffset+4] = a_tmpBuf[iSrcIndexOffset+4];
					a_foutBuf[iNewOutIdxOffset+5] = a_tmpBuf[iSrcIndexOffset+5];
					a_foutBuf[iNewOutIdxOffset+6] = a_tmpBuf[iSrcIndexOffset+6];
					a_foutBuf[iNewOutIdxOffset+7] = a_tmpBuf[iSrcIndexOffset+7];

					iNewOutIdx = iSeqNumber + 2; // rb
					iSrcIndex = (nextRingOffset + iLng+1); // rb

					iNewOutIdxOffset = VERTEX_DATA_COMPONENT_COUNT * (iNewOutIdx);
					iSrcIndexOffset = VERTEX_DATA_COMPONENT_COUNT * (iSrcIndex);

					a_foutBuf[iNewOutIdxOffset] = a_tmpBuf[iSrcIndexOffset];
					a_foutBuf[iNewOutIdxOffset+1] = a_tmpBuf[iSrcIndexOffset+1];
					a_foutBuf[iNewOutIdxOffset+2] = a_tmpBuf[iSrcIndexOffset+2];
					a_foutBuf[iNewOutIdxOffset+3] = a_tmpBuf[iSrcIndexOffset+3];
					a_foutBuf[iNewOutIdxOffset+4] = a_tmpBuf[iSrcIndexOffset+4];
					a_foutBuf[iNewOutIdxOffset+5] = a_tmpBuf[iSrcIndexOffset+5];
					a_foutBuf[iNewOutIdxOffset+6] = a_tmpBuf[iSrcIndexOffset+6];
					a_foutBuf[iNewOutIdxOffset+7] = a_tmpBuf[iSrcIndexOffset+7];

					iSeqNumber += 3;
				}
				// Lower triangle lt, rb, lb; skipped on ring 63, where rb and lb both sit on the
				// ring-64 pole.
				if (iRing < 63) {
					int iNewOutIdx = iSeqNumber; // lt
					int iSrcIndex = (curRingOffset + iLng); // lt

					int iNewOutIdxOffset = VERTEX_DATA_COMPONENT_COUNT * (iNewOutIdx);
					int iSrcIndexOffset = VERTEX_DATA_COMPONENT_COUNT * (iSrcIndex);

					a_foutBuf[iNewOutIdxOffset] = a_tmpBuf[iSrcIndexOffset];
					a_foutBuf[iNewOutIdxOffset+1] = a_tmpBuf[iSrcIndexOffset+1];
					a_foutBuf[iNewOutIdxOffset+2] = a_tmpBuf[iSrcIndexOffset+2];
					a_foutBuf[iNewOutIdxOffset+3] = a_tmpBuf[iSrcIndexOffset+3];
					a_foutBuf[iNewOutIdxOffset+4] = a_tmpBuf[iSrcIndexOffset+4];
					a_foutBuf[iNewOutIdxOffset+5] = a_tmpBuf[iSrcIndexOffset+5];
					a_foutBuf[iNewOutIdxOffset+6] = a_tmpBuf[iSrcIndexOffset+6];
					a_foutBuf[iNewOutIdxOffset+7] = a_tmpBuf[iSrcIndexOffset+7];

					iNewOutIdx = iSeqNumber + 1; // rb
					iSrcIndex = (nextRingOffset + iLng+1); // rb

					iNewOutIdxOffset = VERTEX_DATA_COMPONENT_COUNT * (iNewOutIdx);
					iSrcIndexOffset = VERTEX_DATA_COMPONENT_COUNT * (iSrcIndex);

					a_foutBuf[iNewOutIdxOffset] = a_tmpBuf[iSrcIndexOffset];
					a_foutBuf[iNewOutIdxOffset+1] = a_tmpBuf[iSrcIndexOffset+1];
					a_foutBuf[iNewOutIdxOffset+2] = a_tmpBuf[iSrcIndexOffset+2];
					a_foutBuf[iNewOutIdxOffset+3] = a_tmpBuf[iSrcIndexOffset+3];
					a_foutBuf[iNewOutIdxOffset+4] = a_tmpBuf[iSrcIndexOffset+4];
					a_foutBuf[iNewOutIdxOffset+5] = a_tmpBuf[iSrcIndexOffset+5];
					a_foutBuf[iNewOutIdxOffset+6] = a_tmpBuf[iSrcIndexOffset+6];
					a_foutBuf[iNewOutIdxOffset+7] = a_tmpBuf[iSrcIndexOffset+7];

					iNewOutIdx = iSeqNumber + 2; // lb
					iSrcIndex = nextRingOffset + iLng; // lb

					iNewOutIdxOffset = VERTEX_DATA_COMPONENT_COUNT * (iNewOutIdx);
					iSrcIndexOffset = VERTEX_DATA_COMPONENT_COUNT * (iSrcIndex);

					a_foutBuf[iNewOutIdxOffset] = a_tmpBuf[iSrcIndexOffset];
					a_foutBuf[iNewOutIdxOffset+1] = a_tmpBuf[iSrcIndexOffset+1];
					a_foutBuf[iNewOutIdxOffset+2] = a_tmpBuf[iSrcIndexOffset+2];
					a_foutBuf[iNewOutIdxOffset+3] = a_tmpBuf[iSrcIndexOffset+3];
					a_foutBuf[iNewOutIdxOffset+4] = a_tmpBuf[iSrcIndexOffset+4];
					a_foutBuf[iNewOutIdxOffset+5] = a_tmpBuf[iSrcIndexOffset+5];
					a_foutBuf[iNewOutIdxOffset+6] = a_tmpBuf[iSrcIndexOffset+6];
					a_foutBuf[iNewOutIdxOffset+7] = a_tmpBuf[iSrcIndexOffset+7];

					iSeqNumber += 3;
				}
			}
		}

		return a_foutBuf;
	}

	/**
	 * Writes the same two triangles per quad as CreateSphere and skips the same pole triangles,
	 * but as indices into the 129-per-ring grid of CreateSphereVrt or CreateTangentSphereVrt, with
	 * each triangle's vertex order reversed relative to CreateSphere's copies. The array needs
	 * GetSphereIndexCount() (48384) entries; the largest index is 64 * 129 + 128 = 8384, the last
	 * grid vertex.
	 */
	public static void CreateSphereIdx(short[] a_rout) {
		int iSeqNumber = 0;
		for (int iRing = 0; iRing < 64; iRing++) {
			// Offsets stay below 8385, so the short casts cannot wrap.
			short curRingOffset = (short) (iRing * 129);
			short nextRingOffset = (short) ( (iRing + 1) * 129 );
			for (int iLng = 0; iLng < 128; iLng++) {
				if (iRing > 0) {
					a_rout[iSeqNumber++]= ((short) (nextRingOffset + iLng + 1));
					a_rout[iSeqNumber++]= ((short) (curRingOffset + iLng + 1));
					a_rout[iSeqNumber++]= ((short) (curRingOffset + iLng));

				}
				if (iRing < 63) {
					a_rout[iSeqNumber++]= ((short) (nextRingOffset + iLng));
					a_rout[iSeqNumber++]= ((short) (nextRingOffset + iLng+1));
					a_rout[iSeqNumber++]= ((short) (curRingOffset + iLng));
				}
			}
		}
	}

	public static short[] CreateSphereIdx() {
		final short[] data = new short[GetSphereIndexCount()];
		CreateSphereIdx(data);
		return data;
	}

	/**
	 * Fills the grid in place, 8 floats per vertex at offset 8 * (ring * 129 + column); the buffer
	 * needs GetSphereVrtBufElementsCount() (67080) floats. For ring 16, column 64: v = 0.25, u =
	 * 0.5 and the angle is about pi, so the vertex is about (0, 0.707r, -0.707r).
	 */
	public static void CreateSphereVrt(float a_fRadius, float[] a_vrtBuf) {
		Vector3f v3D = new Vector3f();
		for (int iRing = 0; iRing <= 64; iRing++) {
			float v = iRing / 64.0f;
			float y = (float) (a_fRadius * Math.cos(v * 3.141593f));
			float fRadiusOfRing = (float) (a_fRadius * Math.sin(v * 3.141593f));
			for (int iLng = 0; iLng <= 128; iLng++) {
				float u = iLng / 128.0f;
				float fLanAngle = u * 3.141593f * 2.0f;
				if (iLng == 128) {
					fLanAngle = 0.0f;
					u = 1.0f;
				}
				int iBufIdx = VERTEX_DATA_COMPONENT_COUNT * (iRing * 129 + iLng);
				a_vrtBuf[iBufIdx] = (float) (fRadiusOfRing * Math.sin(fLanAngle)); // x
				a_vrtBuf[iBufIdx+1] = y; // y
				a_vrtBuf[iBufIdx+2] = (float) (fRadiusOfRing * Math.cos(fLanAngle)); // z

				if (iLng == 128) {
					// The index expression reduces to iRing * 129, column 0 of this ring.
					a_vrtBuf[iBufIdx] = a_vrtBuf[VERTEX_DATA_COMPONENT_COUNT * ((iRing *129 + iLng) - iLng)];		// x
					a_vrtBuf[iBufIdx+2] = a_vrtBuf[VERTEX_DATA_COMPONENT_COUNT * ((iRing *129 + iLng) - iLng) + 2];	// z
				}

				v3D.setX(a_vrtBuf[iBufIdx]);
				v3D.setY(a_vrtBuf[iBufIdx + 1]);
				v3D.setZ(a_vrtBuf[iBufIdx + 2]);
				v3D.NormalizeIn();
				a_vrtBuf[iBufIdx + 3] = v3D.getX(); // vector.x
				a_vrtBuf[iBufIdx + 4] = v3D.getY(); // vector.y
				a_vrtBuf[iBufIdx + 5] = v3D.getZ(); // vector.z
				a_vrtBuf[iBufIdx + 6] = u;
				a_vrtBuf[iBufIdx + 7] = v;
			}
		}

	}

	public static float[] CreateSphereVrt(float a_fRadius) {
		final float[] data = new float[GetSphereVrtBufElementsCount()];
		CreateSphereVrt(a_fRadius, data);
		return data;
	}

	/**
	 * Same grid and layout as CreateSphereVrt with 6 more floats per vertex, so it needs
	 * GetTangentSphereVrtBufElementsCount() (117390) floats and works with CreateSphereIdx the
	 * same way.
	 */
	public static void CreateTangentSphereVrt(float a_fRadius, float[] a_vrtBuf) {
		Vector3f v3D = new Vector3f();
		for (int iRing = 0; iRing <= 64; iRing++) {
			float v = iRing / 64.0f;
			float y = (float) (a_fRadius * Math.cos(v * 3.141593f));
			float fRadiusOfRing = (float) (a_fRadius * Math.sin(v * 3.141593f));
			for (int iLng = 0; iLng <= 128; iLng++) {
				float u = iLng / 128.0f;
				float fLanAngle = u * 3.141593f * 2.0f;
				if (iLng == 128) {
					fLanAngle = 0.0f;
					u = 1.0f;
				}
				int iBufIdx = TANGENT_VERTEX_DATA_COMPONENT_COUNT * (iRing *129 + iLng);
				a_vrtBuf[iBufIdx] = (float) (fRadiusOfRing * Math.sin(fLanAngle)); // x
				a_vrtBuf[iBufIdx+1] = y; // y
				a_vrtBuf[iBufIdx+2] = (float) (fRadiusOfRing * Math.cos(fLanAngle)); // z

				if (iLng == 128) {
					a_vrtBuf[iBufIdx] = a_vrtBuf[TANGENT_VERTEX_DATA_COMPONENT_COUNT * ((iRing *129 + iLng) - iLng)];		// x
					a_vrtBuf[iBufIdx+2] = a_vrtBuf[TANGENT_VERTEX_DATA_COMPONENT_COUNT * ((iRing *129 + iLng) - iLng) + 2];	// z
				}

				v3D.setX(a_vrtBuf[iBufIdx]);
				v3D.setY(a_vrtBuf[iBufIdx + 1]);
				v3D.setZ(a_vrtBuf[iBufIdx + 2]);
				v3D.NormalizeIn();
				a_vrtBuf[iBufIdx + 3] = v3D.getX(); // vector.x
				a_vrtBuf[iBufIdx + 4] = v3D.getY(); // vector.y
				a_vrtBuf[iBufIdx + 5] = v3D.getZ(); // vector.z
				a_vrtBuf[iBufIdx + 6] = u;
				a_vrtBuf[iBufIdx + 7] = v;

				// On the seam column the longitude is 0, so its tangent and bitangent equal those
				// of column 0.
				final float longitude = fLanAngle;
				final float latitude = v * 3.141593f;

				// The tangent is the unit derivative of the position along longitude, (cos lng, 0,
				// -sin lng), pointing the way u grows.
				float t_x = (float)(Math.cos(longitude));
				float t_y = 0;
				float t_z = -(float)(Math.sin(longitude));

				a_vrtBuf[iBufIdx + 8] = t_x;
				a_vrtBuf[iBufIdx + 9] = t_y;
				a_vrtBuf[iBufIdx + 10] = t_z;

				// The bitangent is the unit derivative along latitude, pointing the way v grows;
				// at a latitude of about pi/2 it is about (0, -1, 0).
				float b_x = (float)(Math.cos(latitude) * Math.sin(longitude));
				float b_y = -(float)Math.sin(latitude);
				float b_z = (float)(Math.cos(latitude) * Math.cos(longitude));

				a_vrtBuf[iBufIdx + 11] = b_x;
				a_vrtBuf[iBufIdx + 12] = b_y;
				a_vrtBuf[iBufIdx + 13] = b_z;
			}
		}

	}

	public static float[] CreateTangentSphereVrt(float a_fRadius) {
		final float[] data = new float[GetTangentSphereVrtBufElementsCount()];
		CreateTangentSphereVrt(a_fRadius, data);
		return data;
	}

	/**
	 * 720 steps times 6 indices = 4320.
	 */
	public static int GetRingIndexCount() { return 720 * 6; }

	/**
	 * 721 steps times 2 vertices times 8 floats = 11536.
	 */
	public static int GetRingVrtBufElementsCount() { return (721*2) * VERTEX_DATA_COMPONENT_COUNT; }

	/**
	 * 63 * 128 quads' worth of two triangles, 3 indices each = 48384.
	 */
	public static int GetSphereIndexCount() { return 63*128*3*2; }

	/**
	 * 65 rings times 129 columns times 8 floats = 67080.
	 */
	public static int GetSphereVrtBufElementsCount() { return (129*65) * VERTEX_DATA_COMPONENT_COUNT; }

	/**
	 * 8385 vertices times 14 floats = 117390.
	 */
	public static int GetTangentSphereVrtBufElementsCount() { return (129*65) * TANGENT_VERTEX_DATA_COMPONENT_COUNT; }

	/**
	 * Floats per vertex: position 3, second vector 3, then u and v.
	 */
	private final static int VERTEX_DATA_COMPONENT_COUNT = 8;

	/**
	 * Adds tangent 3 and bitangent 3 to the 8 basic floats.
	 */
	private final static int TANGENT_VERTEX_DATA_COMPONENT_COUNT = 14;

	/**
	 * Builds the triangle data for the six faces of a cube from its corners.
	 * @param a0 front-left-top
	 * @param a1 front-right-top
	 * @param a2 front-left-bot
	 * @param a3 front-right-bot
	 * @param a4 back-left-top
	 * @param a5 back-right-top
	 * @param a6 back-left-bot
	 * @param a7 back-right-bot
	 * @return two triangles per face, each vertex taking iVertexCount values
	 */
	public static float[] generateCubeData
			(
					float a0[],
					float a1[],
					float a2[],
					float a3[],
					float a4[],
					float a5[],
					float a6[],
					float a7[],
					int iVertexCount
			) {
    	// 6 faces times 2 triangles times 3 vertices, each vertex iVertexCount floats; with
    	// iVertexCount = 8 that is 288 floats. Each corner array needs at least iVertexCount
    	// entries.
    	float[] cubeData = new float[iVertexCount * 6 * 2 * 3];

    	int iBufIdx = 0;

		for (int side = 0; side < 6; ++side) {
			float[] p1, p2, p3, p4;// clockwise

			// p1 and p2 are the top edge and p3 and p4 the bottom edge of a face, left to right,
			// as side 0's documented corners show; sides 1 to 5 then take the right, back, left,
			// top and bottom faces.
			if (side == 0) {
				p1 = a0;
				p2 = a1;
				p3 = a2;
				p4 = a3;
			} else if (side == 1) {
				p1 = a1;
				p2 = a5;
				p3 = a3;
				p4 = a7;
			} else if (side == 2) {
				p1 = a5;
				p2 = a4;
				p3 = a7;
				p4 = a6;
			} else if (side == 3) {
				p1 = a4;
				p2 = a0;
				p3 = a6;
				p4 = a2;
			} else if (side == 4) {
				p1 = a4;
				p2 = a5;
				p3 = a0;
				p4 = a1;
			} else { // side 5
				p1 = a7;
				p2 = a6;
				p3 = a3;
				p4 = a2;
			}

			// Each face starts 6 * iVertexCount floats after the previous one; for iVertexCount =
			// 8, side 2 starts at 96.
			iBufIdx = iVertexCount * 3 * 2 * side;

			// Emits the triangles p1, p3, p2 and p3, p4, p2, which share the p2-p3 diagonal and
			// wind the same way, copying each corner's first iVertexCount values whole.
			for (int i = 0; i < iVertexCount; i++) {
				cubeData[iBufIdx++] = p1[i];
			}
			for (int i = 0; i < iVertexCount; i++) {
				cubeData[iBufIdx++] = p3[i];
			}
			for (int i = 0; i < iVertexCount; i++) {
				cubeData[iBufIdx++] = p2[i];
			}
			for (int i = 0; i < iVertexCount; i++) {
				cubeData[iBufIdx++] = p3[i];
			}

			for (int i = 0; i < iVertexCount; i++) {
				cubeData[iBufIdx++] = p4[i];
			}
			for (int i = 0; i < iVertexCount; i++) {
				cubeData[iBufIdx++] = p2[i];
			}
		}
    	return cubeData;
	}
}
