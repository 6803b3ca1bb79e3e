/*
 * Picks the first registered handler whose sabeProcesar accepts the scanned bytes.
 */
package tasks;

import codigos.PegatinaTrabajadorCodeAction;
import codigos.RunPDF417CodeAction;
import codigos.RunQRCodeAction;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public final class BarCodeActionResolver
{
    /**
     * Order matters because the first match wins: PDF417 is tried first, then QR, then the worker
     * sticker.
     */
    private static final List<BarCodeAction> barCodeActions = Arrays.asList(new RunPDF417CodeAction(),
            new RunQRCodeAction(), new PegatinaTrabajadorCodeAction());

    private BarCodeActionResolver()
    {
    }

    public static Optional<BarCodeAction> getBarCodeAction(byte[] scanBytes)
    {
        // Returns an empty Optional when no handler accepts the bytes.
        return barCodeActions.stream().filter(barcode -> barcode.sabeProcesar(scanBytes)).findFirst();
    }
}
