package unnamed;

/**
 * a class that (optionally) rotates a piece type
 * on the screen repeatedly
 * 
 *
 */
public class PreviewPanel extends PixelCanvas {

  // the type of piece to display on the screen
  private int selectedPiece;
  // the angle to rotate the display.  Increased to spin
  // the piece
  private double angle;

  // whether the piece will spin or be still
  public boolean spinning;
  // the background shown behind the spinning piece
  private byte[] backdrop;

  private int frame;
  
  public PreviewPanel(boolean spin) {
    // -1 means nothing is selected. drawPreview then only copies the buffer.
    this.selectedPiece = -1;
    this.spinning = spin;
  }
  
  /**
   * draw the selected piece, rotated by the current angle if spinning.
   * 
   * @param s
   */
  public void drawPreview(Sprite s) {
    this.copyBuffer();
    if (this.selectedPiece < 0)
      return;

    // draw selected piece in center
    Piece tmp = new Piece(0, 0, this.selectedPiece, 0 );

    tmp.drawAt( this, s, 
               ( this.size().width - ( tmp.getWidth() * 15 ) ) / 2,
               ( this.size().height - ( tmp.getHeight() * 15 ) ) / 2 );
    
    if (!this.spinning)
      return;

    // create the backdrop one time
    if (this.backdrop == null) {
      // Every pixel is 22. It shows wherever the rotated source falls outside the panel.
      this.backdrop = new byte[this.pixels.length];
      for (int i = 0; i < this.backdrop.length; i++)
        this.backdrop[i] = 22;
    }

    // cache values
    int centerx = getSize().width / 2;
    int centery = getSize().height / 2;
    double costheta = Math.cos(this.angle);
    double sintheta = Math.sin(this.angle);

    // rotate the screen into a copy that starts as the backdrop
    byte[] screen = this.pixels;
    byte[] temp = new byte[screen.length];
    System.arraycopy(this.backdrop, 0, temp, 0, temp.length);
    int dx, dy, dxrot, dyrot, sx, sy;

    // Inverse mapping: each destination pixel looks up its rotated source, so the result has no
    // holes. Source row 0 and column 0 are never sampled.
    for (int i = -centerx; i < centerx; i++) {
      for (int j = -centery; j < centery; j++) {
        dxrot = (int) (i * costheta - j * sintheta);
        dyrot = (int) (i * sintheta + j * costheta);
        sx = dxrot + centerx;
        sy = dyrot + centery;
        dx = i + centerx;
        dy = j + centery;
        if (sx > 0 && sy > 0 && sx < size().width && sy < size().height)
          temp[dx + dy * size().width] = screen[sx + sy * size().width];
      }
    }
    // copy the rotated image back to the screen
    System.arraycopy(temp, 0, screen, 0, screen.length);
  }

  /**
   * if this panel doesn't spin, this method has no effect.  if it does spin, it advances
   * the display rotation angle
   */
  public void advanceRotation() {
    if (!this.spinning)
      return;
    this.frame++;
    // The angle grows by 0.05 radians only on every fourth call.
    if ( this.frame > 3 ) {
      this.frame = 0;
    } else return;
    this.angle += 0.05;
  }

  /**
   * select the id of the piece to draw
   * 
   * @param selectedPiece
   */
  public void selectPiece(int selectedPiece) {
    // ignore unknown piece types
    if (selectedPiece > 6) {
      return;
    }
    this.selectedPiece = selectedPiece;
  }

}
