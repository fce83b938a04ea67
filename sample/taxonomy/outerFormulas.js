// Утверждения о значениях: функция (tableId, row) возвращает false, когда строка их нарушает.

// Денежные средства не отрицательны
function cashNotNegative(tableId, row) {
    return tableId != "balance" || !(parseFloat(row.cash) < 0);
}

// У строки указана компания
function companyPresent(tableId, row) {
    return row.company != "";
}
