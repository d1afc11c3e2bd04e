package ble.scan

class ScannerRegistry {

    /**
     * <productId,ProductScanner>
     */
    private val scanners:HashMap<String,ProductScanner> = hashMapOf()

     fun register(productId:String,callback:ScanCallback2){

         if(productId.isBlank()) return
         // Lookup-or-create runs under the lock, so concurrent registrations of one productId get
         // the same scanner. Starting happens under the lock too.
         synchronized(scanners){
             val scanner = (scanners[productId] ?: ProductScanner(productId, arrayListOf()).also { scannerNew->
                 scanners[productId] = scannerNew
             }).also { it.callbacks.add(callback) }

             scanner.start()
         }
    }

    fun unregister(productId:String,callback:ScanCallback2){


        if(productId.isBlank()) return

        synchronized(scanners){
            val scanner = scanners[productId]?.takeIf { it.callbacks.remove(callback) && it.callbacks.isEmpty() } ?: return

            // The scanner stays in the map after stopping, and a later register reuses it.
            scanner.stop()
        }
    }
}
