; Stand-in boot disk of the Dalnonix II emulator, written for this project: not one of the
; machine's own system disks. The ROM loads its first sector at 8000h and runs it.
; Assemble with Debian's z80asm: z80asm -o stubs/boot.dsk stubs/boot.asm

        org 8000h
        ld hl,message
        call 0003h      ; print
        jp 0006h        ; monitor

message: defm "Booted from the stand-in disk in drive A"
        defb 0dh,0
