; Stand-in boot ROM of the Dalnonix II emulator, written for this project: not the machine's
; own ROM. Assemble with Debian's z80asm: z80asm -o stubs/dalnonix.rom stubs/rom.asm
;
; 0000  reset: clear the screen, show the banner, boot from drive A
; 0003  print the zero-ended string at HL at the cursor
; 0006  monitor: each key typed goes to the screen and the printer
; 0066  NMI: the floppy controller wakes the HALT before each byte and at the end of a command

video:  equ 3000h       ; 24 rows of 80 characters, 128 bytes a row
system: equ 1ch         ; bit 7 ROM bank, bit 0 drive A
fdc:    equ 10h         ; command/status, then track, sector, data
keydat: equ 05h
keyctl: equ 07h         ; bit 0: a key is waiting
printer: equ 08h
cursor: equ 0fffeh
stack:  equ 0fff0h
boot:   equ 8000h       ; track 0, sector 0 is loaded here

        org 0
        jp reset
        jp print
        jp monitor
        defs 66h-$
        retn

reset:  ld a,81h
        out (system),a
        ld sp,stack
        ld hl,video
        ld de,video+1
        ld bc,0fffh
        ld (hl),' '
        ldir
        ld hl,video
        ld (cursor),hl
        ld hl,banner
        call print
        xor a
        out (fdc),a     ; restore
        halt
        in a,(fdc)
        rla             ; not ready: no disk
        jr c,fail
        xor a
        out (fdc+2),a
        ld a,80h        ; read sector 0
        out (fdc),a
        ld hl,boot
        ld c,fdc+3
        ld b,0
read1:  halt
        ini
        jr nz,read1
read2:  halt
        ini
        jr nz,read2
        halt
        in a,(fdc)
        and 9dh         ; not ready, record not found, CRC error, lost data, busy
        jp z,boot
fail:   ld hl,nodisk
        call print
monitor: in a,(keyctl)
        rra
        jr nc,monitor
        in a,(keydat)
        push af
        call putc
        pop af
        out (printer),a
        cp 0dh
        jr nz,monitor
        ld a,0ah
        out (printer),a
        jr monitor

print:  ld a,(hl)
        or a
        ret z
        call putc
        inc hl
        jr print

; the character in A at the cursor; carriage return starts the next row, and the screen
; scrolls up from the bottom row
putc:   push hl
        push de
        push bc
        ld hl,(cursor)
        cp 0dh
        jr z,newline
        ld (hl),a
        inc hl
        ld a,l
        and 7fh
        cp 80
        jr c,putc2
newline: ld a,l
        and 80h
        ld l,a
        ld de,128
        add hl,de
        ld a,h
        cp 3ch          ; past row 23
        jr c,putc2
        ld hl,video+128
        ld de,video
        ld bc,23*128
        ldir
        ld h,d
        ld l,e
        push hl
        inc de
        ld bc,127
        ld (hl),' '
        ldir
        pop hl
putc2:  ld (cursor),hl
        pop bc
        pop de
        pop hl
        ret

banner: defm "Dalnonix II stand-in boot ROM"
        defb 0dh,0
nodisk: defm "No boot disk in drive A: monitor"
        defb 0dh,0
