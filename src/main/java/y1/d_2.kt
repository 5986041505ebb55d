package y1

typealias d_2 = okio.Buffer
