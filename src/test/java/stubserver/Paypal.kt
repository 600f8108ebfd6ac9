package stubserver

/** For tests only: sets a transaction of the PayPal billing stand-in paid; nothing in stubs/ or the app can. */
fun State.setTransactionPaid(transactionId: String) = synchronized(this) {
    val tx = transaction(transactionId) ?: throw IllegalArgumentException("No transaction $transactionId")
    tx.state = "paid"
    save()
}
