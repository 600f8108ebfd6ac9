package stubserver

/** For tests only: sets a transaction of the PayPal billing stand-in paid or unpaid; nothing in stubs/ or the app can. */
fun State.setTransactionPaid(transactionId: String, paid: Boolean) = synchronized(this) {
    val tx = transaction(transactionId) ?: throw IllegalArgumentException("No transaction $transactionId")
    tx.state = if (paid) "paid" else "unpaid"
    save()
}
