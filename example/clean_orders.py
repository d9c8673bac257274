# Resource file of the example package: copied into the import zip under resources/.
def clean(order_id):
    return order_id.strip()
