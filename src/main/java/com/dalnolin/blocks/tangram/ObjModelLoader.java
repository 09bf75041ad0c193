/*
 * Reads a Wavefront OBJ model from the app assets under models/ and flattens its faces into
 * per-corner float lists of positions, texture coordinates and normals. The constructor does all
 * the work in one pass: v, vt and vn lines are kept as text, and each f line looks up the lines it
 * references and appends their numbers. Face lines must therefore come after the data they index.
 * An IOException leaves the lists empty or partly filled, and the getters return the lists
 * themselves.
 */
package com.dalnolin.blocks.tangram;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ObjModelLoader {
	
	private List<String> vertexLines = new ArrayList<String>();
	/**
	 * Every number from each v line in file order; the face lists are built from vertexLines
	 * instead.
	 */
	ArrayList<Float> vertices = new ArrayList<Float>();
	private List<String> normalLines = new ArrayList<String>();
	private List<String> texCoordLines = new ArrayList<String>();
	ArrayList<Float> faceVertices = new ArrayList<Float>();
	ArrayList<Float> faceNormals = new ArrayList<Float>();
	ArrayList<Float> faceTexCoords = new ArrayList<Float>();
	
	
	
	public ArrayList<Float> getFaceVertices() {
		return faceVertices;
	}

	public ArrayList<Float> getFaceNormals() {
		return faceNormals;
	}

	public ArrayList<Float> getFaceTexCoords() {
		return faceTexCoords;
	}
	
	public ObjModelLoader(Context context, String modelFilename) {
	
		try (Scanner scanner = new Scanner(context.getAssets().open("models/" + modelFilename))) {
			String line = null;
			while (scanner.hasNextLine()) {
				line = scanner.nextLine();
				
				// The "v " test with its space comes first so that vt and vn lines, which also
				// start with v, are not read as positions.
				if (line.trim().startsWith("v ")) {
					// substring(2) cuts the untrimmed line, so the prefix is assumed to start at
					// the first character.
					vertexLines.add(line.substring(2));
					String[] tokens = line.substring(2).trim().split(" ");
					for (int i = 0; i < tokens.length; i ++) {
						vertices.add(Float.parseFloat(tokens[i]));
					}
				} else if (line.trim().startsWith("vt")) {
					texCoordLines.add(line.substring(3));
				} else if (line.trim().startsWith("vn")) {
					normalLines.add(line.substring(3));
				} else if (line.trim().startsWith("f")) {
					// OBJ indices start at 1, hence the -1. A "v/vt/vn" entry fills all three
					// lists, a "v//vn" entry positions and normals, and a bare "v" entry only positions.
					String[] indices = line.substring(2).split(" ");
					for (int index = 0; index < indices.length; index++) {
						String[] values = indices[index].trim().split("/");
						for (int i = 0; i < values.length; i++) {
							if (i == 0) {
								String[] tokens = vertexLines.get(Integer.parseInt(values[i].trim())-1).split(" ");
								// Only the first three tokens are used, so a fourth w component is
								// ignored; the stored text is also split on single spaces.
								for (int t = 0; t < 3; t ++) {
									faceVertices.add(Float.parseFloat(tokens[t]));
								}
							} else if (i == 1 && !values[i].isEmpty()) {
								String[] tokens = texCoordLines.get(Integer.parseInt(values[i].trim())-1).split(" ");
								// Only u and v are taken from each texture coordinate line.
								for (int t = 0; t < 2; t ++) {
									faceTexCoords.add(Float.parseFloat(tokens[t]));
								}
							} else if (i == 2) {
								String[] tokens = normalLines.get(Integer.parseInt(values[i].trim())-1).split(" ");
								for (int t = 0; t < 3; t ++) {
									faceNormals.add(Float.parseFloat(tokens[t]));
								}
							}
						}
					}
				}
			}
			
		} catch (IOException e) {
			
		}
	}

}
