/*
 * Runs the shared command-line program and exits with its result unless a GUI application was
 * started.
 */
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;

public class Merlin {
 static public void main( String[] args ) throws Exception {
  MOMCCliProgram program = MOMCCliProgram.sharedProgram();
  int retVal = program.run( args );

  if ( program.getGuiApplication() == null ) {
   System.exit( retVal );
  }
 }

}
