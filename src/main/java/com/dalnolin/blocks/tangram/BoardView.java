/*
 * Lets the player drag tangram figures onto a board of pieces drawn by a BlockRenderer, tracking
 * highlighted target cells and which figures are placed. A touch down picks a shape through the
 * renderer; if that shape's figure is already placed, the figure goes back to its start position
 * instead of being dragged. Moves shift the figure's shapes and call moveFigure and markCellsAt to
 * highlight the cells it would cover. On release, placeFigure snaps the figure onto those cells or
 * sends it back, and checkLevelComplete ends the level once no unplaced figure fits. selectedCells
 * and placedFigures are shared across these steps, and setRenderer must run before any touch or
 * level check because those paths use renderer without a null check.
 */
package com.dalnolin.blocks.tangram;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.obbevel.common.grid.Cell;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.vibration.VibrationHelper;
import com.dalnolin.blocks.tangram.level.Figure;
import com.dalnolin.blocks.tangram.shapes.Direction;
import com.dalnolin.blocks.tangram.shapes.Piece;
import com.dalnolin.blocks.tangram.shapes.Shape;
import com.dalnolin.blocks.tangram.shapes.VertexShape;

import java.util.ArrayList;

public class BoardView extends GLSurfaceView {
	
	private BlockRenderer renderer;
	 
	/**
	 * When false, onTouchEvent ignores events and returns false so they reach other handlers.
	 */
	private boolean touchEnabled = true;
	/**
	 * Pointer position at the previous DOWN or MOVE, used to turn each move into an incremental
	 * delta.
	 */
	float oldX = -1f;
	float oldY = -1f;
	
	/**
	 * Where a touch that hit no shape started; the origin for the picking offset below.
	 */
	float downX = 0;
	float downY = 0;
	
	/**
	 * Offset applied to the pick coordinates at ACTION_DOWN: x minus dragDx, y plus dragDy.
	 */
	float dragDx = 0;
	float dragDy = 0;
	
	/**
	 * Shape grabbed at ACTION_DOWN; null means the current gesture moves no figure.
	 */
	VertexShape dragCube = null;
	
	/**
	 * Board pieces currently highlighted as the drop target, in the order of figure.getCells();
	 * placeFigure pairs shape i with entry i.
	 */
	ArrayList<Piece> selectedCells = new ArrayList<Piece>();
	/**
	 * Figures in the order they were placed, so undoLastFigure can take back the most recent one.
	 */
	ArrayList<Figure> placedFigures = new ArrayList<Figure>();
	Blocks3D activity;
	
	public BoardView(Blocks3D activity) {
		super(activity);
		this.activity = activity;
		
		// Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; the alpha
		// channel plus the translucent surface format let the background drawable show through.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setBackgroundResource(R.drawable.fon_with_shelf);
		setZOrderOnTop(true);
	}
		
	public void setEnableTouch(boolean enable) {
		touchEnabled = enable;
	}
			
	/**
	 * getAction() is compared without masking, so only the plain DOWN, MOVE and UP values reach a
	 * case; any other action is still consumed by returning true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if (event != null && touchEnabled) {
	    	
	    	float x = event.getX();
	        float y = event.getY();
	        
	        System.out.println("DBG x=" + x + " y=" + y);
	        
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Picking uses the pointer shifted by the offset gathered from earlier drags on
            	// empty space.
            	dragCube = renderer.pickShape(x - dragDx, y + dragDy, 0, 0);
            	if (dragCube != null) {
            		oldX = x;
    	            oldY = y;
    	            
    	            // check if figure already placed
    	            Figure clickedFigure = dragCube.getOwner();
    	            // Tapping a placed figure takes it back: each shape returns to its start, the
    	            // piece it sat on is unlocked, and dragCube is cleared so the following moves
    	            // drag nothing.
    	            if (clickedFigure.isPlaced() == true) {
	            	
		            	// undo figure
		            	for (VertexShape s : clickedFigure.getShapes()) {
		            		s.setY(s.getStartY());
		            		s.setX(s.getStartX());
		            		s.setZ(s.getStartZ());
		            		((Piece)s.getParent()).setLocked(false);
		            		s.setParent(null);
	            		} 
		            	placedFigures.remove(clickedFigure);
		            	clickedFigure.setPlaced(false);
		            	dragCube = null;
    	            }
            	} else {
            		// remember where the drag on the empty area started
            		downX = x;
            		downY = y;
            	}
            	break;
                
            case MotionEvent.ACTION_MOVE:
            	if (dragCube != null) {
            		if (dragCube != null) System.out.println("Drag dragCube.getOwnerFigure()=" + dragCube.getOwner());
            		if (dragCube.getOwner() != null) {
            			Figure figure = dragCube.getOwner();
						if (figure != null) {
							
							// move figure
							moveFigure(figure, (x - oldX)*2/renderer.getViewWidth(), (y - oldY)*3/renderer.getViewHeight());
							for (VertexShape shape : figure.getShapes()) {
								
								System.out.println("Drag x-oldX=" + (x - oldX) + "  y-oldY=" + (y - oldY));
								shape.setX(shape.getX() + (x - oldX)*2.3f/renderer.getViewWidth());
								// Y is subtracted because screen y grows downward while the
								// shapes' y grows upward.
								shape.setY(shape.getY() - (y - oldY)*2.7f/renderer.getViewHeight());
							}
						}
            		}
            		oldX = x;
		            oldY = y;
            	} else {
	            	// offset used when picking shapes
            		dragDx = 8*(x - downX)/ renderer.getViewWidth();
            		dragDy = 8*(y - downY)/ renderer.getViewWidth();
            	}
            	break;
            	
            // The level check runs on every release, including releases that dragged nothing.
            case MotionEvent.ACTION_UP:
            	if (dragCube != null) {
            		if (dragCube.getOwner() != null) { 
		            	Figure figure = dragCube.getOwner();
						if (figure != null) { 
							placeFigure(figure);
						} 
					}
            	}
    			dragCube = null;
    			checkLevelComplete();
            	break;
            }
	        return true;
	    }

	    return false;
	}

	/**
	 * Clears the old highlight, then projects the anchor shapes' x and y, plus the delta, onto the
	 * grid by rounding the distance from the renderer origin in cell sizes. For example, with
	 * originX -1 and cellSize 0.5, x = 0.2 gives round(2.4) = 2. Only a position inside the
	 * level's rows and columns is passed to markCellsAt.
	 */
	private void moveFigure(Figure figure, float dx, float dy) {
		
		restoreCellColors();
		selectedCells.clear();
		
		float x = figure.getShapes().get(figure.getAnchorXIndex()).getX() + dx;
		float y = figure.getShapes().get(figure.getAnchorYIndex()).getY() - dy;
		
		int cellRow = Math.round((x - renderer.originX) / renderer.cellSize);
		int cellColumn = Math.round((renderer.originY - y) / renderer.cellSize);

		Cell minCoord = new Cell(cellColumn, cellRow);
		if (minCoord.getRow() < activity.currentLevel.getRowCount() && minCoord.getRow() >= 0 && minCoord.getColumn() < activity.currentLevel.getColumnCount() && minCoord.getColumn() >= 0) {
			// Any exception from markCellsAt is swallowed, leaving whatever it had highlighted
			// before it failed.
			try {
				markCellsAt(figure, minCoord);
			} catch (Exception e) {
			}
		} else {
			restoreCellColors();
			selectedCells.clear();
		}
	}
	
	/**
	 * Snaps the figure only when markCellsAt highlighted exactly as many cells as the figure has.
	 * Each shape i then moves to selectedCells i, half a cell size above its z, takes that piece
	 * as its parent and locks it. The loop reads selectedCells for every shape index, so it relies
	 * on the figure having no more shapes than cells. Otherwise the shapes return to their start
	 * positions. In both cases the highlight is cleared afterwards.
	 */
	private void placeFigure(Figure figure) {
		
		if (selectedCells.size() == figure.getCellCount()) {

			// place figure
			figure.setPlaced(true);
			placedFigures.add(figure);
			for (int i = 0; i < figure.getShapes().size(); i++) {
				if (figure.getShapes().get(i) != null) {
					figure.getShapes().get(i).setY(selectedCells.get(i).getY());
					figure.getShapes().get(i).setX(selectedCells.get(i).getX());
					figure.getShapes().get(i).setZ(selectedCells.get(i).getZ() + renderer.cellSize/2);
					figure.getShapes().get(i).setParent(selectedCells.get(i));
					selectedCells.get(i).setLocked(true);
				}
			}
			// The placement feedback runnable is posted to the UI thread because this code runs
			// from the touch handler, not from inside that activity callback.
			activity.runOnUiThread(activity.placeFeedback);
		} else {
			// undo figure
			figure.setPlaced(false);
			for (VertexShape s : figure.getShapes()) {
				s.setY(s.getStartY());
				s.setX(s.getStartX());
				s.setZ(s.getStartZ());
			}
		}
		restoreCellColors();
		selectedCells.clear();
	}

	private void restoreCellColors() {
		for (Piece cell: selectedCells) {
			// Checkerboard colouring: a cell whose column and row have the same parity gets
			// evenCellColor, any other cell gets oddCellColor; e.g. (0,0) and (1,1) are even,
			// (1,0) is odd.
			cell.setColor(cell.getBounds().getColumn()%2 == 0 ? (cell.getBounds().getRow()%2 == 0 ? renderer.evenCellColor : renderer.oddCellColor):(cell.getBounds().getRow()%2 == 0 ? renderer.oddCellColor : renderer.evenCellColor));
		}
	}

	/**
	 * anchor is always (0,0), so each figure cell offset is added directly to minCoord; e.g. cells
	 * (0,0), (1,0) and (0,1) at column 2, row 3 map to (2,3), (3,3) and (2,4). A first pass counts
	 * the cells that land in the grid on an existing unlocked piece, and a second pass highlights
	 * them only if all of them qualify.
	 */
	private void markCellsAt(Figure figure, Cell minCoord) {
		
		Cell anchor = new Cell(0, 0);
		int selectedCount = 0;
		for (Cell cd: figure.getCells()) { 

			int x = minCoord.getColumn() + cd.getColumn() - anchor.getColumn();
			int y = minCoord.getRow() + cd.getRow() - anchor.getRow();
			Piece cell = renderer.getBoard().pieceAt(x, y);
			if ( 
				  x >= 0 &&
				  y >= 0 &&
				  x < activity.currentLevel.getColumnCount() && 
				  y < activity.currentLevel.getRowCount() && 
				  cell != null &&  
				  cell.isLocked() == false) { 
					
				selectedCount++;
			}
		}
		if (selectedCount > 0) { 
			
		} else { 
			anchor = null; 
		}
		
		if (selectedCount == figure.getCellCount()) {
			
			for (Cell cd: figure.getCells()) {
				
				int x = minCoord.getColumn() + cd.getColumn() - anchor.getColumn();
				int y = minCoord.getRow() + cd.getRow() - anchor.getRow();
				Piece cell = renderer.getBoard().pieceAt(x, y);
				// This pass tests for a missing parent rather than a lock, so it can add fewer
				// cells than the figure has, and placeFigure then rejects the drop.
				if (cell != null && cell.getParent() == null) {
					cell.setColor(renderer.highlightColor);
					selectedCells.add(cell);
				}
			}	
		}
	}

	/**
	 * The level ends when no unplaced figure fits anywhere; it counts as solved only if every
	 * shape held by the renderer has a parent piece. The drop counts as complete whether or not it
	 * is solved.
	 */
	public boolean checkLevelComplete() {
		boolean complete = false;
		
		if (!hasAvailableMove()) {
			complete = true;
			if (dragCube != null) {
				dragCube = null;
			}
			long placedCount = 0;
			for (Shape cell : renderer.getShapes()) {
				if (cell.getParent() != null) {
					placedCount++;
				}
			}
			final boolean solved = (placedCount == renderer.getShapes().size()) ; 
			// Vibration, stopping the music and onLevelFinished are posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					VibrationHelper.getInstance().vibrateBriefly();
					MusicPlayer.getInstance().stopMusic();
					activity.onLevelFinished(solved);
				}
			});
		} 
		
		return complete;
	}

	
	/**
	 * Does the same take-back as tapping a placed figure, for the most recently placed one; an
	 * empty list leaves everything unchanged.
	 */
	public void undoLastFigure() {
		int lastIndex = placedFigures.size() - 1;
		if (lastIndex > -1) {
			// undo figure
			Figure figure = placedFigures.get(lastIndex);
			for (VertexShape s : figure.getShapes()) {
				s.setY(s.getStartY());
				s.setX(s.getStartX());
				s.setZ(s.getStartZ());
				((Piece)s.getParent()).setLocked(false);
				s.setParent(null);
			}
			placedFigures.remove(lastIndex);
			figure.setPlaced(false);
		}
	}
		
	/**
	 * Returns true at the first figure that is not yet placed and still fits; a level with no
	 * figures gives false.
	 */
	public boolean hasAvailableMove() {
		boolean availableMoveExists = false;

		for (Figure f : activity.currentLevel.getFigures()) {
			if (!placedFigures.contains(f) && canPlaceFigure(f)) {
				availableMoveExists = true;
				break;
			}
		}
		return availableMoveExists;
	}

	// Check if we can place the given figure into the board.
	private boolean canPlaceFigure(Figure f) {
		
		// Tries every offset (i columns, j rows) and counts the figure cells that land inside the
		// grid on an existing, unlocked piece whose direction is BOTTOM; the figure fits as soon
		// as every cell counts. For example, on a 3-column level a figure spanning two columns
		// fails at i = 2, because a cell at column 1 + 2 = 3 is out of range.
		int i, j;
		boolean result = false;
		
		if (f != null) {
			
			for (i = 0; i < activity.currentLevel.getColumnCount(); i++) {
				
				for (j = 0; j < activity.currentLevel.getRowCount(); j++) {
					
					int selectedCount = 0;
					for (Cell cd: f.getCells()) {
						if (cd.getColumn() + i < activity.currentLevel.getColumnCount() && 
							cd.getRow() + j < activity.currentLevel.getRowCount() && 
							renderer.getBoard().pieceAt(cd.getColumn() + i, cd.getRow() + j) != null &&
							renderer.getBoard().pieceAt(cd.getColumn() + i, cd.getRow() + j).getDirection() == Direction.BOTTOM
							&& !renderer.getBoard().pieceAt(cd.getColumn() + i, cd.getRow() + j).isLocked()) {
							selectedCount++;
						}
					}

					if (f.getCellCount() == selectedCount) {
						result = true;
						return result;
					}
				}			
			}
		}
		
		return result;
		
	}
	
	/**
	 * Keeps the reference for picking and board queries, then hands it to GLSurfaceView, which
	 * requires the EGL config chooser to be set first; the constructor already does that.
	 */
	public void setRenderer(BlockRenderer renderer) {
		this.renderer = renderer;
		super.setRenderer(renderer);
	}

}
